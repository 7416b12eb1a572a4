package com.syrira.syriraSDK.loyalty.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * A value the screens observe and their view models set.
 */
public class ObservableValue<T> extends MutableLiveData<T> {
}
