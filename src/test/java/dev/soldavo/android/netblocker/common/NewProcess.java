/*
 * Clears XReceiver.initialized around every test class and after every test, so each test's
 * application start registers its receivers again.
 */
package dev.soldavo.android.netblocker.common;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Each test is a new app process: the receivers' register-once flag is static. */
public abstract class NewProcess {
    @BeforeClass
    @AfterClass
    public static void newProcess() {
        XReceiver.initialized = false;
    }

    @After
    public void nextProcess() {
        XReceiver.initialized = false;
    }
}
