package com.syrira.syriraSDK.loyalty.base.presenter;

/**
 * A loyalty screen's presenter; the screens here have none.
 */
public interface BasePresenter {
}
