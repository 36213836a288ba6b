/*
 * Writes lockscreenManifest.xml to /sdcard, launches ManifestParserActivity under Robolectric and
 * checks what the activity logs under its class-name tag. setUp notes whether it had to create the
 * directory, so tearDown removes the directory only in that case, while the manifest file is
 * deleted every time. ShadowLog is cleared before each test so that log lines from earlier tests
 * do not count.
 */
package com.prinonix.manifestparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ManifestParserActivityTest {
    private final File mDir = new File("/sdcard");
    private final File mManifest = new File(mDir, "lockscreenManifest.xml");
    private boolean mMadeDir;

    @Before
    public void setUp() {
        // mkdirs returns false when the directory already exists, and then tearDown leaves it in
        // place.
        mMadeDir = mDir.mkdirs();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        mManifest.delete();
        if (mMadeDir) {
            mDir.delete();
        }
    }

    private void write(String xml) throws Exception {
        try (FileWriter out = new FileWriter(mManifest)) {
            out.write(xml);
        }
    }

    @Test
    public void parsesTheManifestOnExternalStorageAndLogsItsRoot() throws Exception {
        write("<LockScreen version='3' frameRate='25' displayDesktop='true'><Image src='a.png'/></LockScreen>");
        // setup() drives the activity through its lifecycle, so the manifest is read during
        // creation.
        Robolectric.buildActivity(ManifestParserActivity.class).setup();
        // The version '3' is logged as "3.0" because it is held as a float, and only the first log
        // line under the tag is checked.
        assertEquals("LockScreen version : 3.0 frameRate : 25 displayDesktop : true",
                ShadowLog.getLogsForTag("ManifestParserActivity").get(0).msg);
    }

    @Test
    public void aMalformedManifestLogsNothingAndTheScreenStays() throws Exception {
        // The root tag is never closed and the version is not a number; the test expects no log
        // line and an activity that is not finishing.
        write("<LockScreen version='x'>");
        ManifestParserActivity activity = Robolectric.buildActivity(ManifestParserActivity.class).setup().get();
        assertTrue(ShadowLog.getLogsForTag("ManifestParserActivity").isEmpty());
        assertTrue(!activity.isFinishing());
    }
}
