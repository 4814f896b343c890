package it.eng.spagosoa.smx.components.restart.client;

/**
 * A journaled message to restart, with the content that replaces the journaled one (null keeps it).
 */
public class ModifiedMessage  implements java.io.Serializable {
    /**
     * With the no-argument constructor this stays 0. The Axis bean deserializer builds the object
     * that way and fills it through the setters.
     */
    private long idLogJournal;

    private java.lang.String content;

    public ModifiedMessage() {
    }

    public ModifiedMessage(
           long idLogJournal,
           java.lang.String content) {
           this.idLogJournal = idLogJournal;
           this.content = content;
    }

    public long getIdLogJournal() {
        return idLogJournal;
    }

    public void setIdLogJournal(long idLogJournal) {
        this.idLogJournal = idLogJournal;
    }

    public java.lang.String getContent() {
        return content;
    }

    public void setContent(java.lang.String content) {
        this.content = content;
    }
}
