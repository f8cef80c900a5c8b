package com.ai.guard.vicohome.launch;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** main() entry point for `mvn -Plaunch test` (exec-maven-plugin): runs LaunchScenario under Robolectric. */
public final class AppLauncher {
    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        Result result = junit.run(LaunchScenario.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
