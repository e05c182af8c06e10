/*
 * Checks that a linear ad's skip offset, written either as a time (hh:mm:ss, with optional
 * milliseconds) or as a percent, becomes the whole seconds left before skipping at a given
 * position. An ad without the attribute is not skippable and gives -1.
 */
package jp.melrovio.n24.vast.model.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jp.melrovio.n24.vast.xml.XMLObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The skip offset of a linear ad: seconds left before the skip button, as the ad's countdown asks them. */
@RunWith(RobolectricTestRunner.class)
public class LinearAdTest {

    private static LinearAd linear(String attributes) throws Exception {
        // Wraps the given attributes into a Linear element with a fixed 20-second Duration, then
        // hands the parsed element to LinearAd.
        return new LinearAd(new XMLObject("<Linear" + attributes + "><Duration>00:00:20</Duration></Linear>").getXMLObject("Linear"));
    }

    @Test
    public void skipOffsetIsATimeOrAPercentOfTheDuration() throws Exception {
        assertEquals(5, linear(" skipoffset=\"00:00:05\"").getLeftSkippableSecond(0, 20));
        // The offset is 5 s and the position is 3, so 5 - 3 leaves 2.
        assertEquals(2, linear(" skipoffset=\"00:00:05\"").getLeftSkippableSecond(3, 20));
        // The half second of 00:01:30.500 is dropped, giving 90.
        assertEquals(90, linear(" skipoffset=\"00:01:30.500\"").getLeftSkippableSecond(0, 120));
        // 25% of the 20 passed as the second argument is 5.
        assertEquals(5, linear(" skipoffset=\"25%\"").getLeftSkippableSecond(0, 20));
        LinearAd notSkippable = linear("");
        assertFalse(notSkippable.isSkippable());
        assertEquals(-1, notSkippable.getLeftSkippableSecond(0, 20));
    }
}
