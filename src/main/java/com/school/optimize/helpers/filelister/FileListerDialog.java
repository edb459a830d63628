package com.school.optimize.helpers.filelister;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

/**
 * A dialog that browses the file system in a FilesListerView. OK hands the selected file (or,
 * when no file was tapped, the folder shown) to the listener; Cancel closes.
 */
public class FileListerDialog {

    public enum FILE_FILTER {
        ALL_FILES
    }

    public interface OnFileSelectedListener {
        void onFileSelected(File file, String path);
    }

    private final FilesListerView filesListerView;
    private final AlertDialog alertDialog;
    private OnFileSelectedListener onFileSelectedListener;

    private FileListerDialog(Context context) {
        filesListerView = new FilesListerView(context);
        alertDialog = new AlertDialog.Builder(context)
                .setView(filesListerView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    File selected = filesListerView.getSelected();
                    onFileSelectedListener.onFileSelected(selected, selected.getAbsolutePath());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static FileListerDialog createFileListerDialog(Context context) {
        return new FileListerDialog(context);
    }

    public void setOnFileSelectedListener(OnFileSelectedListener onFileSelectedListener) {
        this.onFileSelectedListener = onFileSelectedListener;
    }

    public void setDefaultDir(String dir) {
        filesListerView.setDefaultDir(dir);
    }

    public void setFileFilter(FILE_FILTER fileFilter) {
        filesListerView.setFileFilter(fileFilter);
    }

    public void show() {
        filesListerView.start();
        alertDialog.show();
    }
}
