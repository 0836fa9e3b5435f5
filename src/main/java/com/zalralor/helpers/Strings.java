/*
 * Static text helpers: capitalising words, splitting, coordinate parsing, compact count and
 * player-time formatting, salted MD5 hex, HTML-to-plain conversion, and builders for ArrayAdapters
 * whose rows get themed colors. The methods share no state and can be called in any order. The two
 * adapter builders take the application context from App.get() and read colors from ThemeManager
 * each time a row is drawn, so a theme change shows on the next redraw.
 */
package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalralor.app_39169.R;
import com.zalralor.config.ThemeManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class Strings {
    public static final String TAG = Strings.class.getName();


    /**
     * Tokens come from StringTokenizer's default delimiters (space, tab, newline, carriage return,
     * form feed) and are rejoined with single spaces, so "hello   world\tx" becomes "Hello World
     * X". Only each token's first character is uppercased, so "mcDONALD" gives "McDONALD". Text
     * made only of whitespace returns "", and null throws at length().
     */
    public static String capitalize(final String line) {
        if (line.length() == 0) {
            return line;
        }
        final StringTokenizer st = new StringTokenizer(line);
        final StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            final String token = st.nextToken();
            sb.append(token.substring(0, 1).toUpperCase()).append(
                    token.substring(1));
            if (st.hasMoreTokens()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    } 


    /**
     * The separator is a regular expression and trailing empty strings are dropped, so
     * explode("1.2", ".") returns an empty array because "." matches every character.
     */
    public static String[] explode(String string, String separator) {
        return string.split(separator);
    }

    /**
     * Only plain spaces are removed; tabs and newlines stay. Input that Utils.isEmpty reports as
     * empty comes back unchanged.
     */
    public static String removeSpaces(String text){
        if (!Utils.isEmpty(text))
            return text.replaceAll(" ", "");
        else
            return text;
    }

    /**
     * Drops the first and last characters, whatever they are, then splits on commas, so
     * "(12.5,-3.25)" gives {12.5, -3.25}. parseDouble trims whitespace around each number, parts
     * after the second are ignored, and a string with no comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public static double[] parseCoords(String coords) {
        String tmpCoords = coords.substring(1, coords.length() - 1);
        Double lat = Double.parseDouble(tmpCoords.split(",")[0]);
        Double lon = Double.parseDouble(tmpCoords.split(",")[1]);

        return new double[]{lat.doubleValue(), lon.doubleValue()};
    }

    /**
     * Removes only the first "..." and then the first ":", so "Title...: a:b" becomes "Title: a:b"
     * and then "Title a:b".
     */
    public static String stripPresChars(String text){
        StringBuilder buf = new StringBuilder(text);
        int i = buf.indexOf("...");
        if (i >= 0) {
            buf.replace(i, i +3 , "");
        }
        i = buf.indexOf(":");
        if (i >= 0) {
            buf.replace(i, i + 1 , "");
        }
        return buf.toString();
    }

    /**
     * appendCount("Likes", 5) returns "Likes 5". A null text throws in the StringBuffer
     * constructor.
     */
    public static String appendCount(String text, long count){
        return new StringBuffer(text).append(" ").append(String.valueOf(count)).toString();
    }



    /**
     * <p>Build native adapter from an array resource, with optional text styling and hint.</p>
     * */
    public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(final int txtArray, final int layout, final int padding,
                                                                     final ColorStateList colorState, final int textSize, final String hint){

        // The resource adapter only serves as a source list; its entries are copied into the
        // styled adapter below.
        final ArrayAdapter<CharSequence> items = ArrayAdapter.createFromResource(App.get(), txtArray, layout);
        // colorState acts only as the switch for styling. The text color itself comes from the
        // theme's main color key.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(App.get(), layout) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(colorState != null){
                    // The cast requires the row layout's root to be a TextView, which
                    // ArrayAdapter's layout-only constructor already demands.
                    TextView v = (TextView)super.getView(position, convertView, parent);
                    // The main color is set on every call before the hint check. A recycled view
                    // that last showed the hint in the additional color is reset this way, because
                    // super.getView has already rebound its text to the item.
                    v.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
                    if(textSize > 0)
                        v.setTextSize(textSize);
                    // Only the displayed text changes: getItem(0) still returns the first array
                    // entry, so selection code sees that value, not the hint.
                    if(position == 0 && !TextUtils.isEmpty(hint)){
                        v.setText(hint);
                        v.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                    }


                    return v;
                }else{
                    return super.getView(position, convertView, parent);
                }
            }
        };


        // Appending each CharSequence to a StringBuffer turns styled resource text into plain
        // strings before it is stored.
        int count = items.getCount();
        for (int i=0;i<count;i++) {
            adapter.add(new StringBuffer().append(items.getItem(i)).toString());
        }

        return adapter;
    }

    /**
     *<p>Build countries adapter.</p>
     */
    public static ArrayAdapter<CharSequence> buildCountriesAdapter(final int layout, final int text, final ColorStateList colorState,
                                                                   final int textSize, final String hint, final String defaultCountry){

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(App.get(), layout){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(colorState != null){
                    TextView v = (TextView)super.getView(position, convertView, parent);
                    v.setTextColor(colorState);
                    if(textSize > 0)
                        v.setTextSize(textSize);
                    // Position 0 holds defaultCountry (added first below), so a non-empty hint
                    // covers it on screen while getItem(0) still returns defaultCountry.
                    if(position == 0 && !TextUtils.isEmpty(hint)){
                        v.setText(hint);
                    }
                    v.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
                    return v;
                }else{
                    return super.getView(position, convertView, parent);
                }
            }
        };


        // Country names are shown in the default locale. Collections.sort compares UTF-16 code
        // units, not a Collator, so a name such as "Åland Islands" sorts after "Zimbabwe".
        String[] codes = Locale.getISOCountries();
        List<String> countries = new ArrayList<String>();

        for(String code:codes){
            Locale locale = new Locale("", code);
            countries.add(locale.getDisplayCountry());
        }
        Collections.sort(countries);
        //add default country
        adapter.add(defaultCountry);

        // defaultCountry is not removed from the sorted names, so it can appear twice.
        for(String country:countries){
            adapter.add(new StringBuffer().append(country).toString());
        }


        return adapter;
    }

    /**
     * String builder.
     */
    public static String build(String... strings){

        // A null element is appended as the text "null".
        StringBuilder builder = new StringBuilder();

        for(String string:strings) {
            builder.append(string);
        }

        return builder.toString();
    }

    /**
     * Build string from Object.
     */
    public static String build(Object... values){
        // Integers are treated as string resource ids, so a plain number such as 5 is also looked
        // up, and getString throws Resources.NotFoundException for an unknown id. Values that are
        // neither Integer nor String, null included, are skipped.
        int size = values.length;

        StringBuilder builder = new StringBuilder();

        for(int i=0; i < size; i++)
            if(values[i] instanceof Integer){
                String resourceText = App.get().getString((Integer)values[i]);
                // When the resource text is empty, the numeric id itself is appended instead.
                if (!Utils.isEmpty(resourceText))
                    builder.append(resourceText);
                else
                    builder.append(String.valueOf(values[i]));
            }else if(values[i] instanceof String){
                builder.append(values[i]);
            }

        return builder.toString();


    }

    /**
     * Replace given string with the required value.
     */
    public static String replaceValues(String string, String replaceString, String newValue){
        // replace is literal, not a regular expression, and changes every occurrence. A null
        // newValue returns the string unchanged.
        if(newValue != null)
            string = string.replace(replaceString, newValue);
        return string;
    }


    /**
     * Generates MD5 hash.
     */
    public static String md5(String in, String salt) {
        MessageDigest digest;
        try {
            // The salt is fed before the input, so the hash is MD5(salt bytes followed by input
            // bytes), using the platform default charset.
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(salt.getBytes());

            byte[] hashBytes = digest.digest(in.getBytes());
            // The signum-1 BigInteger prints hex without leading zeros, so a digest starting with
            // 0x0f yields 31 characters instead of 32. Any exception, including a null argument,
            // makes the method return "".
            BigInteger bi = new BigInteger(1, hashBytes);

            return bi.toString(16);
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        return "";
    }

    public static String formatString(String defaultString,String format, Object... args) {
        try {
            // With no varargs passed, args is an empty array, not null, so the format is still
            // used. An empty format, null args or a format error such as "%d" given a String all
            // return defaultString.
            if (!Utils.isEmpty(format) && args != null)
                return String.format(format, args);
            else return defaultString;
        } catch (Exception e) {
            L.e(TAG, "", e);
            return defaultString;
        }
    }

    /*
    * Format count ([digit],000), ([digit],000):
    * if 1000 <= n < 1000 000, return ([digit], [digit or zero])k
    * if n >= 1000 000, return ([digit], [digit or zero])m
    *
    * */
    public static String formatCount(String count){
        // Commas are stripped before parsing. Input that fails to parse, such as "12,a" or a value
        // above Integer.MAX_VALUE, returns the stripped text "12a", and values below 1000 return
        // as stripped digits. A null count throws, because only NumberFormatException is caught.
        int counter=0;
        boolean success;
        try {
            count = count.replace(",", "");
            counter = Integer.parseInt(count);
            success = true;
        } catch (NumberFormatException e) {
            success = false;
        }
        if(success && counter>=1000 && counter<1000000) {
            count = "" + counter/1000;
            // This gives the remainder in tenths of a thousand, rounded half up: 1250 gives
            // floor(2.5 + 0.5) = 3, so "1.3k". 1040 gives floor(0.9) = 0, so "1k".
            int rawPart = (int)Math.floor(counter%1000/(double)(1000/10)+0.5);
            // A rounded tenth of 10 carries into the whole part: 1960 gives floor(9.6 + 0.5) = 10,
            // so "2k". 999950 carries to "1000k" and stays in thousands.
            if(rawPart == 10 || rawPart == 0){
                if(rawPart == 10)
                    count = ""+(Integer.parseInt(count)+1);
            }
            else
                count += "."+rawPart;
            count += "k";
        }
        else if(success && counter>=1000000) {
            count = "" + counter/1000000;
            // This is the same rounding in tenths of a million: 2500000 gives floor(5.0 + 0.5) =
            // 5, so "2.5m".
            int rawPart = (int)Math.floor(counter%1000000/(double)(1000000/10)+0.5);
            if(rawPart == 10 || rawPart == 0){
                if(rawPart == 10)
                    count = ""+(Integer.parseInt(count) + 1);
            }
            else
                count += "."+rawPart;
            count += "m";
        }
        return count;
    }

    public static String makePlayerTime(int seconds) {
        // Every part is zero-padded to two digits with "%02d".
        String formatter = "%0" + 2
                + "d";
        StringBuilder text = new StringBuilder();

        String secondsStr = String.format(formatter, seconds % 60);
        String minutesStr;
        String hoursStr;


        // show hours only if they are greater than 0
        if (seconds / 3600 > 0) {
            hoursStr = String.format(formatter, (seconds / 3600));
            minutesStr = String.format(formatter, (seconds % 3600 / 60));
            text.append(hoursStr).append(":").append(minutesStr).append(":").append(secondsStr);        	
        } else {
            minutesStr = String.format(formatter, (seconds % 3600 / 60));
            text.append(minutesStr).append(":").append(secondsStr);
        }
        return text.toString();
    }

    public static String convertToNonHtml(String html) {
        // Decodes twice, so entity-escaped markup such as "&lt;b&gt;" first becomes a tag and is
        // then stripped.
        return Html.fromHtml(Html.fromHtml(html).toString()).toString();
    }
}
