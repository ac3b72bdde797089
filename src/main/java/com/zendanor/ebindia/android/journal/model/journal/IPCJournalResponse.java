/*
 * Holds the journal-page answer parsed by Gson, through the converter that IPCAPIClient installs.
 * Gson fills the fields by their JSON names, so a field renamed here no longer gets its value. A
 * key missing from the answer leaves its field null.
 */
package com.zendanor.ebindia.android.journal.model.journal;

import java.util.List;

/** The answer of the journal page: {"errorCode", "ipcJournals": {"journal": [{"bookname", ...}]}}. */
public class IPCJournalResponse {

    public String errorCode;
    private IPCJournals ipcJournals;

    public IPCJournals getIpcJournals() {
        return ipcJournals;
    }

    public static class IPCJournals {

        /**
         * Stays null if the answer has no "journal" array, so check before indexing.
         */
        private List<Journal> journal;

        public List<Journal> getJournal() {
            return journal;
        }
    }

    public static class Journal {

        private String bookname;
        private String publishedDate;
        private String desc;
        private String mediumImageURL;

        public String getBookname() {
            return bookname;
        }

        public String getPublishedDate() {
            return publishedDate;
        }

        public String getDesc() {
            return desc;
        }

        public String getMediumImageURL() {
            return mediumImageURL;
        }
    }
}
