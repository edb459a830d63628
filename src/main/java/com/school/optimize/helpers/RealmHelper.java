/*
 * Keeps the disabled-packages table in step with the main package table. saveToDisableTable copies
 * one PackageModel row into a new PackageDisabledModel, and removeFromDisableTable deletes
 * disabled rows by package name. Each call opens its own Realm instance and closes it in finally,
 * so calls are independent and leave no open instance behind.
 */
package com.school.optimize.helpers;

import android.text.TextUtils;

import com.school.optimize.models.database.PackageDisabledModel;
import com.school.optimize.models.database.PackageModel;

import io.realm.Realm;

/**
 * Each method takes the default Realm and works inside one transaction; on an exception the catch
 * runs realm.cancelTransaction() before printing the error.
 */
public class RealmHelper {
    public static void removeFromDisableTable(String packageName) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // findAll removes every row with that package name; when nothing matches, the empty
            // transaction still commits.
            realm.where(PackageDisabledModel.class).equalTo("packageName", packageName).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    public static void saveToDisableTable(String packageName) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // findFirst means only the first row with this name is copied.
            PackageModel model = realm.where(PackageModel.class)
                    .equalTo("packageName", packageName).findFirst();
            // A missing model or one with an empty package name adds nothing, but
            // realm.commitTransaction() is still reached.
            if (model != null && !TextUtils.isEmpty(model.getPackageName())) {
                // The new object is unmanaged, so each field is copied out of the managed model
                // while the transaction and the Realm are still open.
                PackageDisabledModel packageDisabledModel = new PackageDisabledModel();
                packageDisabledModel.setPackageName(model.getPackageName());
                packageDisabledModel.setPackageLabel(model.getPackageLabel());
                packageDisabledModel.setPackageIcon(model.getPackageIcon());
                packageDisabledModel.setInstallDate(model.getInstallDate());
                packageDisabledModel.setAppType(model.getAppType());
                packageDisabledModel.setVersionName(model.getVersionName());
                packageDisabledModel.setVersionCode(model.getVersionCode());
                // Inserts the copy, or updates the stored row that shares its primary key, rather
                // than adding a second row.
                realm.copyToRealmOrUpdate(packageDisabledModel);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }
}
