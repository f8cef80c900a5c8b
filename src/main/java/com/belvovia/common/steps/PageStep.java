package com.belvovia.common.steps;

/** One step of a page flow (a permission, a system service, ...) that ends with a result. */
public abstract class PageStep {

    public enum PageStepResult {
        Succeed, Failed
    }

    public interface StepResultCallback {
        void onStepResult(PageStep step, PageStepResult result);
    }

    public interface OnStepResultListener extends StepResultCallback {
    }
}
