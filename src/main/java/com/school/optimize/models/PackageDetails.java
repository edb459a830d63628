package com.school.optimize.models;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;

import com.school.optimize.helpers.PackageHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the package details screen shows of one installed package, read from its PackageInfo.
 * The *Color getters give HTML, one name a line, coloured as the permissions legend explains:
 * permissions red when dangerous, orange when signature, green when normal (a permission this
 * device does not define stays uncoloured); activities, services, receivers and providers red
 * when exported to other apps and green when not.
 */
public class PackageDetails {
    private static final String RED = "#E53935";
    private static final String ORANGE = "#FB8C00";
    private static final String GREEN = "#43A047";

    private final Context context;
    private final PackageManager packageManager;
    private final PackageInfo packageInfo;

    private PackageDetails(Context context, String packageName) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS
                | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_SIGNATURES | PackageManager.GET_SHARED_LIBRARY_FILES
                | PackageManager.MATCH_UNINSTALLED_PACKAGES); // finds a package that this app has hidden (disabled)
    }

    /** Throws NameNotFoundException when the package is not installed. */
    public static PackageDetails getInstance(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return new PackageDetails(context, packageName);
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public String installedOn() {
        return formatDate(packageInfo.firstInstallTime);
    }

    public String updatedOn() {
        return formatDate(packageInfo.lastUpdateTime);
    }

    /** The path of the package's APK. */
    public String getApkDir() {
        return packageInfo.applicationInfo.sourceDir;
    }

    /** Where the package came from: the Play Store, the system image, or the installer's name. */
    public String getAppSource() {
        switch (PackageHelper.getAppSource(packageManager, getPackageName())) {
            case 2:
                return "Google Play Store";
            case 1:
                return "Pre-installed";
            default:
                String installer = packageManager.getInstallerPackageName(getPackageName());
                return installer != null ? installer : "Unknown";
        }
    }

    /** HTML: subject, issuer, serial number, validity and algorithm of each signing certificate. */
    public String getCertificate() {
        StringBuilder sb = new StringBuilder();
        if (packageInfo.signatures == null) return "";
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : packageInfo.signatures) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                sb.append("<b>Subject:</b> ").append(cert.getSubjectDN()).append("<br>")
                        .append("<b>Issuer:</b> ").append(cert.getIssuerDN()).append("<br>")
                        .append("<b>Serial number:</b> ").append(cert.getSerialNumber().toString(16)).append("<br>")
                        .append("<b>Valid:</b> ").append(formatDate(cert.getNotBefore().getTime()))
                        .append(" - ").append(formatDate(cert.getNotAfter().getTime())).append("<br>")
                        .append("<b>Algorithm:</b> ").append(cert.getSigAlgName()).append("<br>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public String getRequestedPermissionsColor() {
        StringBuilder sb = new StringBuilder();
        if (packageInfo.requestedPermissions != null) {
            for (String permission : packageInfo.requestedPermissions) {
                String color = null;
                try {
                    int level = packageManager.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                    color = level == PermissionInfo.PROTECTION_DANGEROUS ? RED
                            : level == PermissionInfo.PROTECTION_SIGNATURE || level == PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM ? ORANGE
                            : GREEN;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                appendLine(sb, permission, color);
            }
        }
        return sb.toString();
    }

    public String getRequestedActivitiesColor() {
        return componentsColor(packageInfo.activities);
    }

    public String getRequestedServesColor() {
        return componentsColor(packageInfo.services);
    }

    public String getRequestedBroadcastReceiversColor() {
        return componentsColor(packageInfo.receivers);
    }

    public String getRequestedContentProviderColor() {
        return componentsColor(packageInfo.providers);
    }

    /** The shared library files the package uses, one a line. */
    public String getSharedLibraries() {
        StringBuilder sb = new StringBuilder();
        if (packageInfo.applicationInfo.sharedLibraryFiles != null) {
            for (String library : packageInfo.applicationInfo.sharedLibraryFiles) {
                sb.append(library).append("\n");
            }
        }
        return sb.toString();
    }

    /** The native libraries in the package's native library directory, one a line. */
    public String getNaiveLibs() {
        StringBuilder sb = new StringBuilder();
        String dir = packageInfo.applicationInfo.nativeLibraryDir;
        File[] files = dir != null ? new File(dir).listFiles() : null;
        if (files != null) {
            for (File file : files) {
                sb.append(file.getName()).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Writes the details as plain text to "<package>.txt" in the app's files directory and
     * returns that text.
     */
    public String extractInfoToFile() throws Exception {
        String text = "Package: " + getPackageName() + "\n"
                + "Installed on: " + installedOn() + "\n"
                + "Updated on: " + updatedOn() + "\n"
                + "APK: " + getApkDir() + "\n"
                + "Source: " + getAppSource() + "\n"
                + "\nPermissions:\n" + plainText(getRequestedPermissionsColor())
                + "\nActivities:\n" + plainText(getRequestedActivitiesColor())
                + "\nServices:\n" + plainText(getRequestedServesColor())
                + "\nReceivers:\n" + plainText(getRequestedBroadcastReceiversColor())
                + "\nProviders:\n" + plainText(getRequestedContentProviderColor())
                + "\nLibraries:\n" + getSharedLibraries() + getNaiveLibs();
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), getPackageName() + ".txt"))) {
            writer.write(text);
        }
        return text;
    }

    private String componentsColor(ComponentInfo[] components) {
        StringBuilder sb = new StringBuilder();
        if (components != null) {
            for (ComponentInfo component : components) {
                appendLine(sb, component.name, component.exported ? RED : GREEN);
            }
        }
        return sb.toString();
    }

    private static void appendLine(StringBuilder sb, String name, String color) {
        if (color != null) {
            sb.append("<font color=\"").append(color).append("\">").append(name).append("</font><br>");
        } else {
            sb.append(name).append("<br>");
        }
    }

    /** The names of a *Color list, one a line, without the HTML. */
    private static String plainText(String html) {
        return html.replaceAll("<br>", "\n").replaceAll("<[^>]+>", "");
    }

    private static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
    }
}
