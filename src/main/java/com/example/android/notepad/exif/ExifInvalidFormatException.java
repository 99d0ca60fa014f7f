package com.example.android.notepad.exif;

/**
 * Exception will be thrown if the file format is invalid.
 */
public class ExifInvalidFormatException extends Exception {
    /**
     * Fixed so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
