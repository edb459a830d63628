/*
 * Static helpers that format storage, RAM and OS details as text, query packages, processes and
 * services, and check for root. A comma-separated "widgetlist" string in the default
 * SharedPreferences is kept by the add, remove and lookup helpers, which all rely on that comma
 * format. A serial number is mirrored between a text file under the storage root and the
 * SessionManager key device_serial_number.
 */
package com.school.optimize.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.school.optimize.PDCApp;
import com.school.optimize.R;
import com.school.optimize.knox.utils.ErrorDialogActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UsefulUtils {

    /**
     * Used both as the 1024 step for unit scaling and to turn /proc/meminfo kB into bytes.
     */
    private static final long BLOCK_SIZE = 1024L;
    private static final String JSON_NULL_STR = "null";

    /**
     * With no stored value the default "empty" is kept, so the first add yields "empty,com.a";
     * repeated adds append duplicates.
     */
    public static void addPackageToWidgets(Context c,String packageName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        String widgetList = pref.getString("widgetlist", "empty");
        widgetList += "," + packageName;
        pref.edit().putString("widgetlist", widgetList).apply();
    }

    /**
     * setClass makes the broadcast explicit, so only the given receiver class gets it, carrying
     * the given action.
     */
    public static void broadcastIntent(Context context,Class<?> receiver, String action) {
        Intent intent = new Intent();
        intent.setClass(context,receiver);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public static String externalStorage(){

        // Total is block size times block count and free is block size times free blocks, both in
        // bytes and formatted by getFileSize as "<total> Total <free> Free".
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long bytesAvailable = (long) stat.getBlockSizeLong() * (long) stat.getBlockCountLong();
        long bytesFree = (long) stat.getBlockSizeLong() * (long) stat.getFreeBlocksLong();

        return getFileSize(bytesAvailable)+" Total "+getFileSize(bytesFree)+" Free";
    }

    public static String internalStorage(){
        // Uses the data directory, so these figures describe that partition.
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long bytesAvailable = (long) stat.getBlockSizeLong() * (long) stat.getBlockCountLong();

        long bytesFree = (long) stat.getBlockSizeLong() * (long) stat.getFreeBlocksLong();

        return getFileSize(bytesAvailable)+" Total "+getFileSize(bytesFree)+" Free";

    }

    /**
     * Picks the unit by floor(log base 1024 of size). For 1536, log10(1536)/log10(1024) ≈ 1.06
     * gives group 1, and 1536/1024 = 1.5 gives "1.5 KB". 1000 stays in group 0 and prints "1,000
     * B". Sizes of zero or less return "0" with no unit, which also keeps log10 away from them.
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(BLOCK_SIZE));

        // "#,##0.#" groups thousands in the default locale and keeps at most one decimal, rounding
        // half-even, so 1.25 prints as "1.2".
        return new DecimalFormat("#,##0.#").format(size/Math.pow(BLOCK_SIZE, digitGroups)) + " " + units[digitGroups];
    }

    public static String getApiLevel(){
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("Android : ").append(android.os.Build.VERSION.RELEASE);

        // Scans every public field of VERSION_CODES and appends the name of each one whose value
        // equals SDK_INT, giving "Android : <release> ( <NAME> ) SDK = <level>".
        Field[] c = android.os.Build.VERSION_CODES.class.getFields();

        for (Field field : c) {
            String version = field.getName();
            int apilevel = -1;
            try {
                // The fields are static, so the object argument is ignored. A field that cannot be
                // read as an int throws, is logged and leaves -1, which never matches SDK_INT.
                apilevel = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (apilevel == Build.VERSION.SDK_INT) {
                strBuild.append(" ( ").append(version).append(" ) ").append("SDK = ").append(apilevel);
            }
        }

        return strBuild.toString();
    }

    public static String getCurrentDate() {
        SimpleDateFormat sdf;
        try {
            // There are two spaces between date and time here, unlike getCurrentDateTime. A
            // formatter failure returns a fixed placeholder.
            sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            return sdf.format(new Date());
        } catch (Exception e) {
            return "00-00-00 0:0:0";
        }
    }

    public static String getCurrentDateTime() {
        @SuppressLint("SimpleDateFormat") DateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return (datetimeFormat.format(date));
    }

    // return Main activity for a package
    private static String getMainActivity(String pkg, Context context)
    {
        // Returns "" when the package has no launch intent or the intent has no component.
        Intent intentMain = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intentMain != null && intentMain.getComponent() != null)
            return intentMain.getComponent().getClassName();

        return "";
    }

    public static PackageInfo getPackageInfo(Context mContext) {
        PackageInfo pInfo = null;
        try {
            // Returns null when the lookup throws NameNotFoundException.
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return pInfo;
    }

    public static String getPackageNameByAPK(String apkName, Context context) {
        if (apkName == null)
            return "";
        String retVal = "";
        try {
            Log.d("K.ATAG", "getPackageNameByAPK(): " + apkName);
            if (context == null) {
                Log.e("K.ATAG", "Context is null");
                return retVal;
            }
            // Parses the APK file at the given path without installing it. An unparseable file
            // gives null, the dereference throws, and the catch leaves "".
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkName, 0);
            retVal = packageInfo.packageName;

        } catch (Exception e) {
            Log.e("K.ATAG", "" + e.toString());
        }
        Log.d("K.ATAG","RetVal: "+retVal);
        return retVal;
    }

    public static String getString(JSONObject jsonObject, String key) {
        try {
            // optString gives "" for a missing key. Text equal to "null", which is how a JSON null
            // reads back, is also turned into "", so both cases return "".
            String value = jsonObject.optString(key);
            if (JSON_NULL_STR.equals(value)) {
                value = "";
            }
            return value;
        } catch (Exception e) {
            return "";
        }
    }


    public static long getTotalRAM() {
        long totRes = 0;
        InputStream is = null;
        String line;

        try {
            Runtime runtime = Runtime.getRuntime();
            // Only the first line of /proc/meminfo is read; that line is MemTotal, such as
            // "MemTotal:  3861492 kB".
            Process process = runtime.exec(new String[]{"/system/bin/cat", "/proc/meminfo"});
            is = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            line = reader.readLine();

            String separator = ":";
            String kbyte = "kB";
            // Splitting on ":" gives "  3861492 kB", and splitting that on "kB" gives "  3861492
            // ". Trimming and parsing give 3861492, which times 1024 is bytes. Any exec or parse
            // failure leaves 0.
            String[] str1 = line.split(separator);
            String[] str2 = str1[1].split(kbyte);
            totRes = Long.parseLong(str2[0].trim());
            totRes *= BLOCK_SIZE;
        } catch (Exception ignore) {
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Exception ignore) {
                }
        }

        return totRes;
    }



    public static long getAvailableRAM(Context context) {

        //This will give the Available RAM in your device
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Can be null, hence the check. A process name must equal the package name exactly, so a
        // process named "pkg:remote" does not count.
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if device is rooted else returns false.
     */

    public static boolean isRooted() {
        String buildTags = android.os.Build.TAGS;

        // The checks stop at the first hit, in order: test-keys build tags, then the superuser APK
        // path, then three ways of locating su.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }

        // Counts as found when the command exits with status 0; the output is not
        // examined.
        if (canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su")) {
            return true;
        }

        return false;
    }


    private static boolean canExecuteCommand(String command) {
        boolean executedSuccessfully;
        Process process = null;
        try {
            // waitFor blocks until the command exits; destroy in finally releases the process
            // whether it exited or threw.
            process = Runtime.getRuntime().exec(command);
            executedSuccessfully = process.waitFor() == 0;
        } catch (Exception e) {
            executedSuccessfully = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return executedSuccessfully;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, matched on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }

        return false;
    }





    public static void removePackageToWidgets(Context context,String packageName) {
        // remove packagename from widgetlist
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the add and lookup helpers, a missing list defaults to "" here and the method
        // returns early.
        String widgetList = pref.getString("widgetlist", "");

        if(widgetList.isEmpty()){
            return;
        }
        // Removes every ",name" entry that matches the whole name.
        String padded = widgetList + ",";
        // The loop handles adjacent duplicates. replace does not overlap matches, so ",a,a,"
        // becomes ",a," on one pass and "," on the next. For example, "empty,a,b" pads to
        // "empty,a,b," and loses ",a," to become "empty,b,", and cutting the trailing comma gives
        // "empty,b".
        while (padded.contains("," + packageName + ",")) {
            padded = padded.replace("," + packageName + ",", ",");
        }
        widgetList = padded.substring(0, padded.length() - 1);
        pref.edit().putString("widgetlist", widgetList).apply();
    }


    public static void startApp(String pkg, Context context)
    {
        Intent injectIntent = new Intent(Intent.ACTION_MAIN);
        injectIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the start work from a non-activity context. The class name comes from the
        // package's launcher activity.
        injectIntent.setComponent(new ComponentName(pkg, UsefulUtils.getMainActivity(pkg, context)));
        injectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(injectIntent);
    }

    public static String readFromFile(Context context)
    {
        String serialno = "";
        // The storage root is the path before "/Android":
        // "/storage/emulated/0/Android/data/<pkg>/files" gives "/storage/emulated/0". The file is
        // <root>/PDC/serial_number.txt, the same place writeToFile uses.
        String mainPath = context.getExternalFilesDir(null).toString().split("/Android")[0];
        mainPath = mainPath + "/PDC";
        File dir = new File(mainPath);
        try {

            File sdFile = new File(dir, "serial_number.txt");
            if(sdFile.exists())
            {
                // Reads the data from the file
                int length = (int) sdFile.length();

                // The buffer is sized from the file length and decoded with the platform default
                // charset, matching getBytes() in writeToFile.
                byte[] bytes = new byte[length];

                FileInputStream in = new FileInputStream(sdFile);
                try
                {
                    in.read(bytes);
                }
                finally
                {
                    in.close();
                }
                serialno = new String(bytes);

                //check the serialnumber is null or not
                if(!TextUtils.isEmpty(serialno))
                {
                    if(!serialno.equalsIgnoreCase("null"))
                    {
                        //save the device serial number in session
                        SessionManager.getInstance(PDCApp.Companion.getAppContext()).setString("device_serial_number",serialno);
                    }
                }
            }


        }catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
            Log.e("UsefulUtils", "readFromFile: FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
            Log.e("UsefulUtils", "readFromFile: IOException");
        }
        return serialno;
    }

    public static boolean isPackageInstalled( String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Because both sides are wrapped in commas, "com.a" is not found in "empty,com.ab": ",com.a,"
     * is not a substring of ",empty,com.ab,".
     */
    public static boolean isPackageInWidgetsList(Context context, String packageName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetList = pref.getString("widgetlist", "empty");
        // Whole-entry match on the list string, including the "empty" default.
        return ("," + widgetList + ",").contains("," + packageName + ",");
    }

    public static boolean isOwnerApp() {
        // True only when this app is the device owner, checked through the PDCApp application
        // context.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) PDCApp.Companion.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
       return devicePolicyManager.isDeviceOwnerApp(PDCApp.Companion.getAppContext().getPackageName());
    }

    public static boolean contains(JSONObject jsonObject, String key) {
        // False for a null object, a missing key or a JSON null value; an empty string still
        // counts as present.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    public static boolean isMarshMallow() {
        // Marshmallow is API level 23, so this is true on 23 and above; isBelowR is true below API
        // 30.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    public static boolean isBelowR() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Checking if the PDP license is activated
     */
    public static boolean isLicensePDPActivated(Context context) {
        // Exact, case-sensitive match on "OK"; a missing key reads as "" and gives false.
        String pdp_license_status=SessionManager.getInstance(PDCApp.Companion.getAppContext()).getString("oem_license_activated");
        if(pdp_license_status.contentEquals("OK")) {
            return true;
        }
        return false;
    }

    /**
     * write serial number to a file
     */
    public static void writeToFile(Context context, String dataset)
    {
        try
        {
            Log.e("UsefulUtils", "Inside writeToFile: " );
            // Same path as readFromFile. mkdir creates only the PDC folder itself, so the root
            // must already exist.
            String mainPath = context.getExternalFilesDir(null).toString().split("/Android")[0];
            mainPath=mainPath+"/PDC";
            File dir = new File(mainPath);
            if(!dir.exists())
            {
                dir.mkdir();
            }
            File sdFile = new File(dir, "serial_number.txt");
            if(!sdFile.exists())
            {
                sdFile.createNewFile();
            }

            // Opening the stream truncates the file, so each call replaces the stored text rather
            // than appending.
            FileOutputStream f = new FileOutputStream(sdFile);
            try {
                f.write(dataset.getBytes());
            }finally {
                f.close();
            }
            Log.e("UsefulUtils", "File writted done: " );
        }
        catch (IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
            Log.e("UsefulUtils", "writeToFile: " );
            e.printStackTrace();
        }
    }


    public static void showErrorDialog(Context context, String title, String message)
    {
        Intent mIntent = new Intent(context.getApplicationContext(), ErrorDialogActivity.class);
        mIntent.putExtra("title",title);
        mIntent.putExtra("message",message);

        // Messages equal, ignoring case, to the start_service or internet_issue strings keep the
        // existing task. Any other message also adds CLEAR_TASK, so the task the error activity
        // starts in is cleared first.
        if(message.equalsIgnoreCase(context.getResources().getString(R.string.start_service)) ||
                message.equalsIgnoreCase(context.getResources().getString(R.string.internet_issue))) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(mIntent);
    }
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Hashes the default-charset bytes of the input into 32 lowercase hex characters, or returns
     * "" if MD5 is unavailable.
     */
    public static final String md5(final String md5) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(md5.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder builder = new StringBuilder();
            byte[] digestBytes = digest;
            int length = digest.length;

            for(int index = 0; index < length; ++index) {
                byte b = digestBytes[index];

                String hex;
                // b & 255 turns the signed byte into 0..255, and the loop left-pads to two digits:
                // byte -1 gives "ff", and byte 10 gives "a" and then "0a".
                for(hex = Integer.toHexString(b & 255); hex.length() < 2; hex = "0" + hex) {
                }

                builder.append(hex);
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
