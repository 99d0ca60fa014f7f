/*
 * Starts system print jobs for a note, handing PrintManager a new adapter for each job. The
 * framework first calls onLayout, which measures the page content rectangle for the chosen
 * attributes, asks the DisplayPolicy for a page count and stores those attributes. onWrite then
 * reuses the stored attributes to let the policy draw the requested pages into a PDF, and copies
 * that PDF to the destination descriptor. onLayout must run before onWrite, because mAttributes is
 * only set there.
 */
package com.example.android.notepad.print;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.ui.DisplayPolicy;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints a note through the system PrintManager. The layout step asks the note's DisplayPolicy
 * for the page count of the printable area; the write step lets it draw itself into a PDF.
 */
public class NotesPrintHelper {
    private static final String TAG = "NotesPrintHelper";
    /**
     * Created on the first getInstance call; synchronization makes concurrent first calls share
     * one instance.
     */
    private static NotesPrintHelper sInstance;

    public static synchronized NotesPrintHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotesPrintHelper();
        }
        return sInstance;
    }

    /**
     * Starts a print job named jobName for the note shown by policy.
     *
     * @param attributes the preferred attributes, or null for the printer's defaults
     */
    public void printDocumentByDisplay(Context context, String jobName,
            PrintAttributes attributes, DisplayPolicy policy) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // getSystemService can return null when no print service is available, and in that case no
        // job is started.
        if (printManager == null) {
            Log.w(TAG, "no print service");
            return;
        }
        // Each job gets its own adapter, so jobs never share stored attributes.
        printManager.print(jobName, new NotesPrintAdapter(context, jobName, policy), attributes);
    }

    /**
     * The document adapter of one print job.
     */
    static class NotesPrintAdapter extends PrintDocumentAdapter {
        private final Context mContext;
        private final String mJobName;
        private final DisplayPolicy mPolicy;
        /**
         * Written by onLayout and read by onWrite.
         */
        private PrintAttributes mAttributes;

        NotesPrintAdapter(Context context, String jobName, DisplayPolicy policy) {
            mContext = context;
            mJobName = jobName;
            mPolicy = policy;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback,
                Bundle extras) {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            mAttributes = newAttributes;
            // This throwaway document exists only to get the content rectangle for the new
            // attributes, and it is closed right away.
            PrintedPdfDocument measure = new PrintedPdfDocument(mContext, newAttributes);
            Rect printedArea = measure.getPageContentRect();
            measure.close();
            int pageCount = mPolicy.computePrintPageCount(printedArea, newAttributes);
            // A page count of zero or less fails the layout instead of producing an empty
            // document.
            if (pageCount <= 0) {
                callback.onLayoutFailed("nothing to print");
                return;
            }
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(mJobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            // The flag is true when the attributes differ from the previous ones, and also when
            // oldAttributes is null. It tells the framework that the content changed and must be
            // written again.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            PrintedPdfDocument document = new PrintedPdfDocument(mContext, mAttributes);
            try {
                mPolicy.printSelf(document, pages, mAttributes);
                // Cancellation is checked only after the policy has drawn, and before anything is
                // written to the destination.
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                document.writeTo(out);
                out.flush();
                // Reports exactly the requested ranges as written.
                callback.onWriteFinished(pages);
            } catch (IOException e) {
                Log.e(TAG, "print write failed");
                callback.onWriteFailed(e.getMessage());
            } finally {
                // The document is closed on every path, including cancellation and failure.
                document.close();
            }
        }
    }
}
