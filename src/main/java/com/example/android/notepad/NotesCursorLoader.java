/*
 * Loads note rows through WrappedCursorLoader for a given URI and selection, with no projection or
 * sort order. The nested callback stores a selection and its arguments, and each onCreateLoader
 * builds a loader over the version-one notes URI with them.
 */
package com.example.android.notepad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.example.android.notepad.data.DBConstants;

/**
* <h>NotesCursorLoader</h>
* <p>
* Loader of note's cursor.
*/
public class NotesCursorLoader extends WrappedCursorLoader {
  /**
   * <h>NotesCursorLoaderCallback</h>
   * <p>
   * Callback of loader id.
   */
  public static abstract class NotesCursorLoaderCallback implements
          LoaderManager.LoaderCallbacks<Cursor>{
  /**
   * Values for mType; onCreateLoader here does not read it.
   */
  public static final int NORMAL_TYPE = 0x0;
  public static final int SEARCH_TYPE = 0x1;

  private Context mContext;
  private String[] mSelectionArgs = null;
  private String mSelection = null;

  protected int mType = NORMAL_TYPE;

  NotesCursorLoaderCallback(Context context) {
    this.mContext = context;
  }

  public void setType(int type) {
    this.mType = type;
  }

  public void setSelectionAndArgs(String selection, String[] selectionArgs){
    // Cloned so later changes to the caller's array leave the query unchanged; null stays null.
    mSelectionArgs = selectionArgs != null ? selectionArgs.clone() : null;
    mSelection = selection;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Uses the last selection set; before setSelectionAndArgs both are null and no selection is
    // applied.
    return new NotesCursorLoader(mContext, DBConstants.NotesTableVersionOne.CONTENT_URI,
            mSelection, mSelectionArgs);
  }

}

/**
 * Projection and sort order are passed as null.
 */
public NotesCursorLoader(Context context, Uri uri, String selection, String[] selectionArgs) {
  super(context, uri, null,
          selection, selectionArgs, null);
}
}
