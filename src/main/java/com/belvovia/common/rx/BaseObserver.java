package com.belvovia.common.rx;

/** The same observer under the package name some callers import. */
public abstract class BaseObserver<T> extends com.belvovia.common.rxjava.BaseObserver<T> {
}
