package com.school.optimize.helpers.filelister;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one folder for FilesListerView: ".." (the parent folder) first when there is one, then
 * its folders (shown with a trailing "/") and files, folders first, each group by name. Tapping a
 * folder opens it; tapping a file selects it (its row is marked selected).
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private final FilesListerView filesListerView;
    private final List<File> files = new ArrayList<>();
    private File defaultDir = Environment.getExternalStorageDirectory();
    private File currentDir;
    private File selected;
    private FileListerDialog.FILE_FILTER fileFilter = FileListerDialog.FILE_FILTER.ALL_FILES;

    public FileListAdapter(FilesListerView filesListerView) {
        this.filesListerView = filesListerView;
    }

    public void start() {
        listFolder(defaultDir);
    }

    public void setDefaultDir(File dir) {
        defaultDir = dir;
    }

    /** The tapped file, or the folder shown when no file of it was tapped. */
    public File getSelected() {
        return selected;
    }

    public void goToDefault() {
        listFolder(defaultDir);
    }

    public FileListerDialog.FILE_FILTER getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(FileListerDialog.FILE_FILTER fileFilter) {
        this.fileFilter = fileFilter;
    }

    private void listFolder(File dir) {
        currentDir = dir;
        selected = dir;
        files.clear();
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            files.addAll(Arrays.asList(children));
        }
        notifyDataSetChanged();
        filesListerView.scrollToPosition(0);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_lister, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        File file = files.get(position);
        boolean isParent = file.equals(currentDir.getParentFile()) && position == 0;
        holder.nameView.setText(isParent ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
        holder.itemView.setSelected(file.equals(selected));
        holder.itemView.setOnClickListener(v -> {
            if (file.isDirectory()) {
                listFolder(file);
            } else {
                selected = file;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
