/*
 * Builds the NoteElement subclass that matches a Type, passing the type and content through to its
 * constructor.
 */
package com.example.android.notepad.note;

public class NoteElementFactory {

    public NoteElement getNoteElement(NoteElement.Type type, CharSequence content){
        NoteElement ret = null;
        switch(type){
            case Text:
                ret = new TextNote(type, content);
                break;
            case Bullet:
                ret = new Bullet(type, content);
                break;
            case Attachment:
                ret = new Attachment(type, content);
                break;
            case Reminder:
                ret = new ReminderNote(type, content);
                break;
                default:
                    // Unreachable for the four current Type values; a new value without its own
                    // case lands here.
                    throw new RuntimeException("NoteElementFactory: unkown type " + type);
        }

        return ret;
    }

}
