/*
 * Shows a vertical scrolling file list. The list's state lives in a FileListAdapter: the default
 * folder, the filter and the selected file. The view builds the adapter when it is constructed,
 * and the public methods after init hand their work to it.
 */
package com.school.optimize.helpers.filelister;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class FilesListerView extends RecyclerView {

    public FileListAdapter adapter;

    public FilesListerView(Context context) {
        super(context);
        init();
    }

    /**
     * Called from the constructor, so adapter exists before any method that forwards to it.
     * Calling it again replaces the adapter and drops its state.
     */
    public final void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new FileListAdapter(this);
    }

    /**
     * The adapter is attached here, not in init, so callers can set the default folder and filter
     * first. Only then does adapter.start() run.
     */
    public void start(){
        setAdapter(adapter);
        adapter.start();
    }

    public void setDefaultDir(File dir){
        adapter.setDefaultDir(dir);
    }
    public void setDefaultDir(String dir){
        setDefaultDir(new File(dir));
    }

    public File getSelected(){
        return adapter.getSelected();
    }

    public void goToDefaultDir() {
        adapter.goToDefault();
    }

    public void setFileFilter(FileListerDialog.FILE_FILTER filter){
        adapter.setFileFilter(filter);
    }

    public FileListerDialog.FILE_FILTER getFileFilter(){
        return adapter.getFileFilter();
    }
}
