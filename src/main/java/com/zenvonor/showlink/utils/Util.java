/*
 * Static helpers with no shared state, grouped around dates, files and device queries. The date
 * helpers format in GMT or the device zone with fixed patterns for display and service calls, and
 * one of them offers preset follow-up dates or a date picker. The rest cover MD5 hex hashing,
 * stream copying, a cache folder, package install times, screen size, Play Services availability,
 * collection conversion, low-memory bitmap decoding, whole-day differences, email checks and
 * shareable file Uris. Only daysInBetween calls another helper here, toCalendar.
 */
package com.zenvonor.showlink.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenvonor.showlink.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Util {
    public static Date getCurrentDateGMT() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        TimeZone gmtTime = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(gmtTime);
        Date gmtDatetime = null;
        try {

            // Formats now in GMT, then removes dots and uppercases so a marker such as "p.m."
            // becomes "PM" and can be parsed again.
            String date = sdf.format(new Date()).replace(".", "").toUpperCase();
            // The deprecated Date(String) parses in the device zone, so the resulting instant is
            // moved: at 15:30:05 GMT on a UTC+2 device its local fields read 15:30:05 instead of
            // 17:30:05.
            gmtDatetime = new Date(date);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // A second format and parse in the device zone drops the milliseconds; any exception
            // along the way falls back to the unshifted current time.
            gmtDatetime = new Date(dateFormat.format(gmtDatetime));
            return gmtDatetime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * selected picks an offset from today in the device zone, formatted MM/dd/yyyy: 0 today, 1
     * tomorrow, 2 seven days on, 3 one month on, 4 one year on. Adding 1 to DAY_OF_WEEK moves the
     * full date forward one day and rolls into the next month as needed. Case 5 opens a picker set
     * to today and returns "", the chosen date going to onDateSetListener. Any other value returns
     * the "select" string resource.
     */
    public static String obtainFollowUpDate(int selected, final Activity activity, DatePickerDialog.OnDateSetListener onDateSetListener) {
        String result = activity.getString(R.string.select);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final Calendar calendar = Calendar.getInstance();
        switch (selected) {
            case 0:
                result = sdf.format(calendar.getTime());
                break;
            case 1:
                calendar.add(Calendar.DAY_OF_WEEK, 1);
                result = sdf.format(calendar.getTime());
                break;
            case 2:
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                result = sdf.format(calendar.getTime());
                break;
            case 3:
                calendar.add(Calendar.MONTH, 1);
                result = sdf.format(calendar.getTime());
                break;
            case 4:
                calendar.add(Calendar.YEAR, 1);
                result = sdf.format(calendar.getTime());
                break;
            case 5:
                final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, onDateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                result = "";
                break;
        }

        return result;
    }

    /**
     * Formats as MM/dd/yyyy in GMT, not the device zone; null gives an empty string.
     */
    public static String dateLocalToString(Date date) {
        String followUpDate = "";
        if (date != null) {
            SimpleDateFormat preparedDate = new SimpleDateFormat("MM/dd/yyyy");
            TimeZone timeZoneGMT = TimeZone.getTimeZone("GMT");
            preparedDate.setTimeZone(timeZoneGMT);
            followUpDate = preparedDate.format(date);
        }
        return followUpDate;
    }

    public static String prepareDateForService(Date date) {
        String result = "";
        if (date != null) {
            // The pattern has two spaces between date and time, so the output does too; formatting
            // is in GMT and null gives "".
            SimpleDateFormat preparedDate = new SimpleDateFormat("MM/dd/yyyy  HH:mm:ss");
            TimeZone gmt = TimeZone.getTimeZone("GMT");
            preparedDate.setTimeZone(gmt);
            result = preparedDate.format(date);
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here, so
     * the caller keeps ownership of both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String md5(String data) {
        try {
            // Carriage returns are removed first, so "a\r\nb" and "a\nb" hash the same; getBytes
            // uses the platform default charset.
            data = data.replaceAll("\r", "");
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());
            final byte[] messageDigest = digest.digest();
            final StringBuilder hexString = new StringBuilder();
            for (final byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the loop pads to
                // two digits, e.g. 0x0A gives "0a", for 32 lowercase hex characters in all.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            final String result = hexString.toString();
            Log.v("Showlink", "Decoded Hash " + result);
            return result;
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if the runtime has no MD5 provider.
        return "";
    }

    public static File getStorageFolder(final Context context) {
        File cacheLocation;
        // External cache is used when external storage is mounted, otherwise internal cache; the
        // folder is created if it does not exist yet.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheLocation = context.getExternalCacheDir();
        } else
            cacheLocation = context.getCacheDir();
        if (!cacheLocation.exists()) {
            cacheLocation.mkdirs();
        }
        return cacheLocation;
    }

    /**
     * Gets the app's first install time (ms) (i.e. when the app was first installed)
     */
    public static long getAppFirstInstallTime(Context context) {
        // Stays 0 and is returned when the package lookup throws NameNotFoundException.
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return firstInstallTime;
        }
    }
    
    /**
     * Gets the app's last update time (ms) (i.e. when the app was last updated)
     */
    public static long getAppLastUpdateTime(Context context) {
        // Stays 0 and is returned when the package lookup throws NameNotFoundException.
        long lastUpdateTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
            return lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return lastUpdateTime;
        }
    }

    public static Point getScreenSize(Context activity) {
        WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Size in pixels of the default display, as reported by Display.getSize.
        w.getDefaultDisplay().getSize(size);
        return size;
    }



    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, such as missing, outdated or disabled services, gives
        // false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Null becomes a new empty list; an ArrayList is returned as the same instance, so changes
     * reach the caller's list; any other collection is copied. The final cast holds because every
     * branch leaves an ArrayList in set.
     */
    public static <T> ArrayList<T> convertoToArrayList(Collection<T> set) {
        if (set == null) {
            set = new ArrayList<T>();
        } else if (!(set instanceof ArrayList)) {
            set = new ArrayList<T>(set);
        }

        return (ArrayList<T>) set;
    }

    public static boolean containsLowerCase(String stringToSearch, String searchedValue) {
        // Both strings are lowercased in the default locale before the substring check; a null
        // argument throws NullPointerException.
        String stringToSearchLowercase = stringToSearch.toLowerCase();
        String searchedValueLowercase = searchedValue.toLowerCase();

        return stringToSearchLowercase.contains(searchedValueLowercase);
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Each OutOfMemoryError raises the sample size by one and retries, up to a size of 32;
        // null is returned if every attempt runs out of memory.
        while(options.inSampleSize <= 32) {
            try {
                return BitmapFactory.decodeResource(resources, id, options);
            } catch (OutOfMemoryError outOfMemoryError) {
                ++options.inSampleSize;
            }
        }
        return null;
    }

    public static long daysInBetween(Date startdate, Date enddate) {
        long daysdiff = 0;
        final Calendar calendar1 = Util.toCalendar(startdate.getTime());
        final Calendar calendar2 = Util.toCalendar(enddate.getTime());
        calendar1.setTime( startdate );
        calendar2.setTime( enddate );
        final long milliseconds1 = calendar1.getTimeInMillis();
        final long milliseconds2 = calendar2.getTimeInMillis();
        // diff is end minus start in milliseconds, and toDays truncates toward zero, so 47 hours
        // gives 1 and an end before the start gives a negative count. Null dates throw
        // NullPointerException.
        final long diff = milliseconds2 - milliseconds1;
        daysdiff = TimeUnit.MILLISECONDS.toDays(diff);
        return  daysdiff;
    }

    /**
     * Builds a device-zone Calendar at midnight of the timestamp's day by zeroing hour, minute,
     * second and millisecond.
     */
    private static Calendar toCalendar(final long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static boolean isEmailValid(CharSequence email) {
        // The whole sequence has to match Android's built-in email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Uri getFileUri(final Context context, final File photo) {
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(context, context.getString(R.string.file_provider), photo);
        } else {
            photoURI = Uri.fromFile(photo);
        }
        return photoURI;
    }

}
