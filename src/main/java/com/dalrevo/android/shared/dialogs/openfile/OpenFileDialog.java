package com.dalrevo.android.shared.dialogs.openfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.dalrevo.android.shared.R;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.file.DirectoryPath;

/**
 * Lists the files a {@link FileReader} offers and opens the one the user picks.
 */
public abstract class OpenFileDialog {

    /**
     * Source of the files: the directory, the file names in it, and how to open one (by full path).
     */
    public interface FileReader {
        String getPath();

        String[] getFileList();

        boolean openFile(String fileName);
    }

    protected abstract FileReader getFileReader();

    /**
     * Called on the UI thread after the picked file was opened.
     */
    protected abstract void onFileOpened(FileReader fileReader);

    public void openDialog(final Activity activity) {
        final FileReader fileReader = getFileReader();
        // A null or empty list shows a toast naming the directory, and no dialog opens.
        final String[] fileList = fileReader.getFileList();
        if (fileList == null || fileList.length == 0) {
            SafeToasts.showToast(activity, activity.getString(R.string.open_file_dialog_no_files, fileReader.getPath()), Toast.LENGTH_LONG);
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.open_file_dialog_title)
                .setItems(fileList, (dialog, which) -> {
                    // openFile gets the full path, e.g. <dir>/sample.h264. The index matches the
                    // order of fileList.
                    final String fileName = fileReader.getPath() + DirectoryPath.SEPARATOR + fileList[which];
                    // Runs on the UI thread, and the dialog has closed by now. On failure the
                    // toast shows the full path.
                    if (fileReader.openFile(fileName)) {
                        onFileOpened(fileReader);
                    } else {
                        SafeToasts.showToast(activity, activity.getString(R.string.open_file_dialog_failed, fileName), Toast.LENGTH_LONG);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
