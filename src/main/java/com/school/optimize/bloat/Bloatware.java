/*
 * Loads a list of bloatware entries from the bundled asset bloat_ware_list.json and answers
 * per-package lookups against it. readBloatWareFile first puts new empty collections in the shared
 * static list and map. It then calls readBloatwareList, which reads and parses the asset on a
 * worker thread and builds a map keyed by package name. A step posted to the main thread then puts
 * both collections in place, saves them as JSON through SessionManager and sends a local
 * broadcast. isBloatware, bloatWareType and bloatWareDescription read those same static fields, so
 * before the posted step runs they see the empty collections. The getters and setters hand out and
 * replace the same shared references.
 */
package com.school.optimize.bloat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.school.optimize.models.BloatwareDetails;
import com.school.optimize.utils.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import unnamed.AppLogger;

/**
 * All state lives in static fields, so INSTANCE and any code that touches the public fields
 * directly share one list and one map.
 */
public final class Bloatware {
    /**
     * The only instance; the private constructor below stops other code from creating more.
     */
    public static final Bloatware INSTANCE = new Bloatware();
    private static final String[] bloatwareList = new String[]{
            "tv.peel.app",
            "ru.yandex.taxi",
            "org.simalliance.openmobileapi.service",
            "net.aetherpal.device",
            "kt.navi",
            "flipboard.boxer.app",
            "flipboard.app",
            "com.yellowpages.android.ypmobile",
            "com.yahoo.mobile.client.android.yahoo.att",
            "com.yahoo.mobile.client.android.mail.att",
            "com.yahoo.mobile.client.android.liveweather",
            "com.whitepages.nameid.tmobile",
            "com.vzw.hs.android.modlite",
            "com.vlingo.midas",
            "com.visionobjects.resourcemanager",
            "com.vcast.mediamanager",
            "com.tripadvisor.tripadvisor",
            "com.tmobile.vvm.application",
            "com.tmobile.pr.mytmobile",
            "com.tmobile.pr.adapt",
            "com.sprint.w.v8",
            "com.smlds",
            "com.sec.spp.push",
            "com.sec.readershub",
            "com.sec.pcw",
            "com.sec.msc.nts.android.proxy",
            "com.sec.msc.learninghub",
            "com.sec.knox.switchknoxII",
            "com.sec.knox.switchknoxI",
            "com.sec.knox.switcher",
            "com.sec.knox.store",
            "com.sec.knox.shortcutsms",
            "com.sec.knox.setupwizardstub",
            "com.sec.knox.seandroid",
            "com.sec.knox.packageverifier",
            "com.sec.knox.knoxsetupwizardclient",
            "com.sec.knox.eventsmanager",
            "com.sec.knox.containeragent2",
            "com.sec.knox.containeragent",
            "com.sec.knox.bridge",
            "com.sec.knox.app.container",
            "com.sec.kidsplat.installer",
            "com.sec.factory",
            "com.sec.everglades",
            "com.sec.enterprise.mdm.vpn",
            "com.sec.enterprise.mdm.services.simpin",
            "com.sec.enterprise.knox.cloudmdm.smdms",
            "com.sec.enterprise.knox.attestation",
            "com.sec.enterprise.app.knoxvpn",
            "com.sec.dsm.system",
            "com.sec.chromecast.remoteplayer",
            "com.sec.chaton",
            "com.sec.app.samsungprintservice",
            "com.sec.android.widgetapp.webmanual",
            "com.sec.android.widgetapp.samsungapps",
            "com.sec.android.widgetapp.locationwidget",
            "com.sec.android.widgetapp.easymodecontactswidget",
            "com.sec.android.widgetapp.easyfavoritescontactswid get",
            "com.sec.android.widgetapp.dualsimwidget",
            "com.sec.android.widgetapp.dualclockdigital",
            "com.sec.android.widgetapp.diotek.smemo",
            "com.sec.android.widgetapp.ap.yahoostock.stockclock",
            "com.sec.android.widgetapp.ap.yahoonews",
            "com.sec.android.widgetapp.ap.hero.accuweather",
            "com.sec.android.widgetapp.activeapplicationwidget",
            "com.sec.android.widgetapp.SPlannerAppWidget",
            "com.sec.android.widget.samsungapps",
            "com.sec.android.service.health",
            "com.sec.android.scloud.quota",
            "com.sec.android.sCloudSyncSBrowser",
            "com.sec.android.sCloudSyncContacts",
            "com.sec.android.sCloudSyncCalendar",
            "com.sec.android.sCloudSync",
            "com.sec.android.sCloudRelayData",
            "com.sec.android.sCloudBackupProvider",
            "com.sec.android.sCloudBackupApp",
            "com.sec.android.providers.tasks",
            "com.sec.android.pagebuddynotisvc",
            "com.sec.android.ofviewer",
            "com.sec.android.motions.settings.airmotiontutorial",
            "com.sec.android.mmapp",
            "com.sec.android.mimage.photoretouching",
            "com.sec.android.iap",
            "com.sec.android.fwupgrade",
            "com.sec.android.easysettings",
            "com.sec.android.directshare",
            "com.sec.android.directconnect",
            "com.sec.android.devicehelp",
            "com.sec.android.daemonapp",
            "com.sec.android.cloudagent",
            "com.sec.android.chromecastservice",
            "com.sec.android.app.wfdbroker",
            "com.sec.android.app.voicenote",
            "com.sec.android.app.videoplayer",
            "com.sec.android.app.tourviewer",
            "com.sec.android.app.sns3",
            "com.sec.android.app.shealth",
            "com.sec.android.app.samsungapps.una2",
            "com.sec.android.app.samsungapps",
            "com.sec.android.app.ocr",
            "com.sec.android.app.nfctest",
            "com.sec.android.app.mv.player",
            "com.sec.android.app.music",
            "com.sec.android.app.mt",
            "com.sec.android.app.mobileprint",
            "com.sec.android.app.minimode.res",
            "com.sec.android.app.mediasync",
            "com.sec.android.app.magnifier",
            "com.sec.android.app.keyguard",
            "com.sec.android.app.interactivekeyguardtutorial",
            "com.sec.android.app.gamehub",
            "com.sec.android.app.dictionary",
            "com.sec.android.app.chromecustomizations",
            "com.sec.android.app.billing",
            "com.sec.android.app.FlashBarService",
            "com.sec.android.allshare.service.controlshare",
            "com.sec.android.SimpleWidget",
            "com.sec.android.Kies",
            "com.sec.android.AutoPreconfig",
            "com.sec.allsharecastplayer",
            "com.samsung.safetyinformation",
            "com.samsung.pickuptutorial",
            "com.samsung.milk.milkvideo",
            "com.samsung.mdl.radio",
            "com.samsung.knox.rcp.components",
            "com.samsung.knox.kss",
            "com.samsung.knox.knoxtrustagent",
            "com.samsung.hs20settings",
            "com.samsung.helphub",
            "com.samsung.groupcast",
            "com.samsung.everglades.video",
            "com.samsung.dcm",
            "com.samsung.android.widgetapp.briefing4x2",
            "com.samsung.android.walletmanager",
            "com.samsung.android.voicewakeup",
            "com.samsung.android.visualeffect.res",
            "com.samsung.android.tripwidget",
            "com.samsung.android.svf",
            "com.samsung.android.sm",
            "com.samsung.android.service.travel",
            "com.samsung.android.securitylogagent",
            "com.samsung.android.sdk.spenv10",
            "com.samsung.android.sdk.professionalaudio.utility.jammonitor",
            "com.samsung.android.sconnect",
            "com.samsung.android.scloud.sync",
            "com.samsung.android.scloud.quota",
            "com.samsung.android.scloud.proxy.snote3",
            "com.samsung.android.scloud.backup",
            "com.samsung.android.scloud.auth",
            "com.samsung.android.nearby.mediaserver",
            "com.samsung.android.mdm",
            "com.samsung.android.keyguardwallpaperupdator",
            "com.samsung.android.hmt.vrsvc",
            "com.samsung.android.hmt.vrshell",
            "com.samsung.android.email.widget",
            "com.samsung.android.email.ui",
            "com.samsung.android.email.sync",
            "com.samsung.android.email.provider",
            "com.samsung.android.email.composer",
            "com.samsung.android.drivelink.stub",
            "com.samsung.android.beaconmanager",
            "com.samsung.android.bbc.fileprovider",
            "com.samsung.android.bbc.bbcagent",
            "com.samsung.android.app.withtv",
            "com.samsung.android.app.watchmanagerstub",
            "com.samsung.android.app.vrsetupwizardstub",
            "com.samsung.android.app.talkback",
            "com.samsung.android.app.storyalbumwidget",
            "com.samsung.android.app.sounddetector",
            "com.samsung.android.app.shareaccessibilitysettings",
            "com.samsung.android.app.mirrorlink",
            "com.samsung.android.app.headlines",
            "com.samsung.android.app.galaxyfinder",
            "com.samsung.android.app.episodes",
            "com.samsung.android.app.colorblind",
            "com.samsung.android.app.FileShareServer",
            "com.samsung.android.app.FileShareClient",
            "com.samsung.android.allshare.service.mediashare",
            "com.samsung.android.allshare.service.fileshare",
            "com.samsung.advp.imssettings",
            "com.samsung.SMT",
            "com.policydm",
            "com.nuance.swype.input",
            "com.motricity.verizon.ssodownloadable",
            "com.monotype.android.font.rosemary",
            "com.monotype.android.font.cooljazz",
            "com.monotype.android.font.chococooky",
            "com.mobitv.client.tv",
            "com.mobitv.client.tmobiletvhd",
            "com.mobeam.barcodeService",
            "com.microsoft.skydrive",
            "com.microsoft.office.onenote",
            "com.matchboxmobile.wisp",
            "com.lookout",
            "com.lifevibes.trimapp",
            "com.ktshow.cs",
            "com.kt.wificm",
            "com.kt.olleh.storefront",
            "com.kt.nfc.mgr",
            "com.ipsec.vpnclient",
            "com.infraware.polarisoffice5",
            "com.imdb.mobile",
            "com.hp.android.printservice",
            "com.hancom.office.viewer",
            "com.gotv.nflgamecenter.us.lite",
            "com.epson.mobilephone.samsungprintservice",
            "com.dsi.ant.service.socket",
            "com.dsi.ant.server",
            "com.dsi.ant.sample.acquirechannels",
            "com.dsi.ant.plugins.antplus",
            "com.drivemode",
            "com.coolots.chaton",
            "com.cequint.ecid",
            "com.blurb.checkout",
            "com.bloomberg.android.plus",
            "com.att.myWireless",
            "com.att.android.digitallocker",
            "com.att.android.attsmartwifi",
            "com.asurion.android.mobilerecovery.att",
            "com.arcsoft.magicshotstudio",
            "com.android.wallpapercropper",
            "com.android.wallpaper.livepicker",
            "com.android.sharedstoragebackup",
            "com.android.providers.partnerbookmarks",
            "com.android.printspooler",
            "com.android.phasebeam",
            "com.android.noisefield",
            "com.android.musicfx",
            "com.android.externalstorage",
            "com.android.exchange",
            "com.android.email",
            "com.android.dreams.phototable",
            "com.android.dreams.basic",
            "com.amazon.venezia",
            "com.amazon.mp3",
            "com.amazon.mShop.android",
            "com.amazon.kindle",
            "com.amazon.fv",
            "com.alltrails.alltrails",
            "com.LogiaGroup.LogiaDeck",
            "b2b.hrs.android.lib",
            "com.sec.smartcard.manager",
            "com.gotv.nflgamecenter.us.lite",
            "com.cleanmaster.sdk",
            "com.tripadvisor.tripadvisor",
            "com.yellowpages.android.ypmobile",
            "com.arcsoft.picmovie",
            "com.asurion.android.verizon.vms",
            "com.audible.application",
            "com.sec.kidsplat.installer",
            "com.vzw.hs.android.modlite",
            "com.arcsoft.demo.piclear",
            "com.arcsoft.picturesbest.app",
            "com.sec.chaton",
            "com.mobeam.barcodeService",
            "com.samsung.oh",
            "com.samsung.svoice.sync",
            "us.com.dt.iq.appsource.tmobile",
            "com.monotype.android.font.foundation",
            "com.sec.epdgtestapp",
            "com.samsung.hs20provider",
            "com.sec.android.app.SecSetupWizard",
            "com.sec.bcservice",
            "com.sec.android.uibcvirtualsoftkey",
            "com.samsung.android.personalpage.service",
            "com.samsung.android.app.advsounddetector",
            "com.samsung.android.app.airwakeupview",
            "com.trustonic.tuiservice",
            "com.customermobile.tmous.preload",
            "com.samsung.app.highlightplayer",
            "com.samsung.android.fmm",
            "com.samsung.android.intelligenceservice",
            "com.sec.android.splitsound",
            "com.samsung.aasaservice",
            "com.directv.dvrscheduler",
            "com.drivemode",
            "com.wavemarket.waplauncher",
            "com.matchboxmobile.wisp",
            "com.att.mobiletransfer",
            "com.telenav.app.android.cingular",
            "com.asurion.android.mobilerecovery.att",
            "com.synchronoss.dcs.att.r2g",
            "net.aetherpal.device",
            "com.locationlabs.cni.att",
            "com.att.android.attsmartwifi",
            "com.att.myWireless",
            "com.vzw.hss.myverizon",
            "com.vcast.mediamanager",
            "com.asurion.android.verizon.vms",
            "com.vzw.vvm.androidclient",
            "com.vznavigator.Generic",
            "com.verizon.messaging.vzmsgs",
            "com.verizon.familybase.parent",
            "com.google.androidforwork",
            "com.google.android.setupwizard",
            "com.lookout",
            "com.android.facelock",
            "com.amazon.kindle",
            "com.amazon.mShop.android",
            "com.cequint.ecid",
            "com.locationlabs.sparkle.blue",
            "com.mobitv.client.tv",
            "com.americanexpress.plenti",
            "com.yellowpages.android.ypmobile",
            "com.directv.dvrscheduler"
    };
    /**
     * Every parsed entry in file order, including entries whose packageName is null and entries
     * that repeat a package name; bloatWareType and bloatWareDescription fall back to scanning it
     * when the map lookup misses.
     */
    public static ArrayList<BloatwareDetails> bloatWareList = new ArrayList<>();
    /**
     * Index keyed by exact packageName and built from the parsed list; when two entries share a
     * name the later one wins, and entries without a name are left out.
     */
    public static HashMap<String, BloatwareDetails> bloatWareMapList = new HashMap<>();

    /**
     * Does the loading for readBloatWareFile and returns at once; results appear only when the
     * posted main-thread step runs. Each call makes its own executor, handler and result
     * collections, so overlapping calls share no buffers, and whichever call finishes last leaves
     * its data in the fields.
     */
    private final void readBloatwareList(Context context) {
        Log.e("Bloatware", "readBloatwareList");
        AppLogger.logger.log("Bloatware : readBloatwareList");
        // One worker thread serves this load only; the main-thread step shuts it down once the
        // result is published.
        ExecutorService service = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so publishing, saving and broadcasting run on the main thread
        // rather than on the worker.
        Handler handler = new Handler(Looper.getMainLooper());
        // Holder so the background task can store the file contents
        String[] json = {""};
        // The load fills its own list and map; they replace the shared ones on the main thread.
        ArrayList<BloatwareDetails> loadedList = new ArrayList<>();
        HashMap<String, BloatwareDetails> loadedMap = new HashMap<>();
        // Worker step: read, parse and index into this call's own collections; the shared fields
        // are touched only in the step posted at the end.
        service.execute(() -> {
            Log.e("Bloatware", "readBloatwareList : doInBackground");
            AppLogger.logger.log("Bloatware : readBloatwareList : doInBackground : reading bloatwares from assets file");
            try {
                // The whole asset is read into one buffer whose size comes from available(), then
                // decoded as UTF-8.
                InputStream input = context.getAssets().open("bloat_ware_list.json");
                int size = input.available();
                byte[] buffer = new byte[size];
                input.read(buffer);
                input.close();
                json[0] = new String(buffer, Charsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Bloatware", "readBloatwareList");
                AppLogger.Logger logger = AppLogger.logger;
                e.printStackTrace();
                logger.log("Bloatware : readBloatwareList : Exception : " + e.getMessage());
            }
            if (!TextUtils.isEmpty(json[0])) {
                Log.e("Bloatware", "readBloatwareList : doInBackground : JSON : " + json[0]);
                AppLogger.logger.log("Bloatware : readBloatwareList : doInBackground : JSON : " + json[0]);
            } else {
                Log.e("Bloatware", "readBloatwareList : doInBackground : JSON is EMPTY");
                AppLogger.logger.log("Bloatware : readBloatwareList : doInBackground : JSON is EMPTY");
            }
            // Only text that begins with "[" and ends with "]" is parsed. For example, a file with
            // a newline after the closing bracket fails the endsWith check and gives an empty
            // list.
            if (!TextUtils.isEmpty(json[0]) && StringsKt.startsWith(json[0], "[", false) && StringsKt.endsWith(json[0], "]", false)) {
                Log.e("BloatWare", "readBloatWareFile: In Json");
                try {
                    // JSONArray checks the array syntax first; its toString output then goes to
                    // Gson, which maps each element to a BloatwareDetails.
                    JSONArray jsonArray = new JSONArray(json[0]);
                    // A JSONException leaves this load's list empty.
                    loadedList.addAll((Collection) new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<BloatwareDetails>>() {
                    }.getType()));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            Log.e("BloatWare", "readBloatWareFile: SIZE : " + loadedList.size());
            // Index by package name. Example: entries A with package "x", B with a null package
            // and C with package "x" give a list of three and a map holding only "x", which points
            // to C.
            if (loadedList.size() > 0) {
                int length = loadedList.size();
                for (int i = 0; i < length; i++) {
                    if (loadedList.get(i).packageName != null) {
                        Map<String, BloatwareDetails> map = loadedMap;
                        String packageName = loadedList.get(i).packageName;
                        // put overwrites, so a later entry with the same package name replaces the
                        // earlier one in the map while both stay in the list.
                        map.put(packageName, loadedList.get(i));
                    }
                }
            }
            // Runs after parsing and map building, so both collections are complete when they are
            // published and saved here.
            handler.post(() -> {
                // Reference swap on the main thread: later readers of the fields see these
                // collections, while code holding the previous references keeps the old data.
                bloatWareList = loadedList;
                bloatWareMapList = loadedMap;
                if (bloatWareList.size() > 0) {
                    Log.e("Bloatware", "readBloatwareList : onPostExecute : Bloatware list is NOT empty");
                    AppLogger.logger.log("Bloatware : readBloatwareList : onPostExecute : Bloatware list is NOT empty");
                    // The list is saved as a JSON array under bloatware_apps_list; an empty result
                    // saves an empty string instead, so a failed load clears the saved copy.
                    SessionManager.getInstance(context).setString("bloatware_apps_list", new Gson().toJson(bloatWareList));
                } else {
                    SessionManager.getInstance(context).setString("bloatware_apps_list", "");
                    Log.e("Bloatware", "readBloatwareList : onPostExecute : Bloatware list is EMPTY");
                    AppLogger.logger.log("Bloatware : readBloatwareList : onPostExecute : Bloatware list is EMPTY");
                }
                if (bloatWareMapList.size() > 0) {
                    // The map is saved as a JSON object keyed by package name under
                    // bloatware_maps_list, or as an empty string when there are no named entries.
                    SessionManager.getInstance(context).setString("bloatware_maps_list", new Gson().toJson(bloatWareMapList));
                } else {
                    SessionManager.getInstance(context).setString("bloatware_maps_list", "");
                }
                // Sent only after both fields are replaced and saved, so receivers of
                // updateAppsListFromDatabase that read the fields or the saved strings get the new
                // data; the intent carries bloatware-app/list set to true.
                LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent("updateAppsListFromDatabase");
                intent.putExtra("bloatware-app/list", true);
                localBroadcaster.sendBroadcast(intent);
                // The worker's only task has already queued this step, so its executor can be
                // stopped. Clearing the handler removes only what was posted to this load's own
                // handler, not other loads' handlers.
                try {
                    if (!service.isShutdown()) {
                        service.shutdownNow();
                        handler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            });
        });
    }

    private Bloatware() {
    }

    /**
     * Returns the live shared list, not a copy, so changes made through it reach every lookup
     * until the next load replaces the field.
     */
    public final ArrayList<BloatwareDetails> getBloatWareList() {
        return bloatWareList;
    }

    /**
     * Replaces the shared list. A load still running replaces it again when it completes.
     */
    public final void setBloatWareList(ArrayList<BloatwareDetails> bloatWareList) {
        Bloatware.bloatWareList = bloatWareList;
    }

    /**
     * Returns the live shared map, not a copy; edits made through it change what isBloatware and
     * the map branch of the other lookups see.
     */
    public final HashMap<String, BloatwareDetails> getBloatWareMapList() {
        return bloatWareMapList;
    }

    /**
     * Replaces the shared map. A load still running replaces it again when it completes.
     */
    public final void setBloatWareMapList(HashMap<String, BloatwareDetails> bloatWareMapList) {
        Bloatware.bloatWareMapList = bloatWareMapList;
    }

    /**
     * Exact, case-sensitive match on the map only. Returns false while the map is empty, for
     * example between readBloatWareFile and the end of its load, and for a key whose value is
     * null.
     */
    public final boolean isBloatware(String pkgName) {
        return (bloatWareMapList.size() > 0) && (bloatWareMapList.containsKey(pkgName)) && (bloatWareMapList.get(pkgName) != null);
    }

    /**
     * Tries the map with the exact name first. On a miss it scans the list and returns the removal
     * field of the first case-insensitive match, or an empty string. Example: for an entry named
     * "com.Foo.app", asking for "com.foo.app" misses the map, but the scan returns that entry's
     * removal.
     */
    public final String bloatWareType(String pkgName) {
        if (bloatWareMapList.size() <= 0 || !bloatWareMapList.containsKey(pkgName) || bloatWareMapList.get(pkgName) == null) {
            if (bloatWareList.size() > 0) {
                for (BloatwareDetails bloatware : bloatWareList) {
                    String packageName = bloatware.packageName;
                    // Unlike the map lookup, this comparison ignores case, and entries with a null
                    // name are skipped.
                    if (packageName != null && StringsKt.equals(packageName, pkgName, true)) {
                        return bloatware.removal;
                    }
                }
            }
            // No match in the map or the list gives an empty string rather than null, including
            // while both collections are empty during a load.
            return "";
        }
        BloatwareDetails bloatwareDetails = bloatWareMapList.get(pkgName);
        return bloatwareDetails.removal;
    }

    /**
     * Same two-stage lookup as bloatWareType but returns description. A single get() == null test
     * covers both a missing key and a key with a null value.
     */
    public final String bloatWareDescription(String pkgName) {
        if (bloatWareMapList.size() <= 0 || bloatWareMapList.get(pkgName) == null) {
            if (bloatWareList.size() > 0) {
                for (BloatwareDetails bloatware : bloatWareList) {
                    String packageName = bloatware.packageName;
                    if (packageName != null && StringsKt.equals(packageName, pkgName, true)) {
                        return bloatware.description;
                    }
                }
            }
            return "";
        }
        BloatwareDetails bloatwareDetails = bloatWareMapList.get(pkgName);
        return bloatwareDetails.description;
    }

    /**
     * Swaps in new empty collections before starting the load. Lookups therefore return false or
     * "" until the load completes on the main thread, while holders of the old references keep
     * the old data.
     */
    public final void readBloatWareFile(Context context) {
        bloatWareList = new ArrayList<>();
        bloatWareMapList = new HashMap<>();
        readBloatwareList(context);
    }
}
