/*
 * Static pass-throughs to platform drawable and typed-array calls, so callers can inflate
 * drawables from XML with a theme and read which configuration changes affect attribute values.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableHelper {
    public static Drawable createFromXml(Resources r, XmlPullParser parser, AttributeSet attrs,
                                         Resources.Theme theme) throws XmlPullParserException, IOException {
        return Drawable.createFromXmlInner(r, parser, attrs, theme);
    }
    /**
     * Returns the mask of configuration changes that can alter the attribute values held in the
     * array.
     */
    public static int getChangingConfigs(TypedArray a) { return a.getChangingConfigurations(); }

    /**
     * Fills an already created drawable from the parser's current element; errors from malformed
     * XML or failed reads reach the caller.
     */
    public static void inflateDrawable(Drawable dr, Resources r, XmlPullParser parser,
                                       AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        dr.inflate(r, parser, attrs, theme);
    }
}
