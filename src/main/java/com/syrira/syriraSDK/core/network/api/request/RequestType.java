package com.syrira.syriraSDK.core.network.api.request;

public enum RequestType {
    DEFAULT
}
