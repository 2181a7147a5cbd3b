package com.android.inputmethod.latin.makedict;

/**
 * The format of the dictionary files.
 */
public final class MakedictFile {
    /** The first four bytes of every dictionary file. */
    static final int MAGIC_NUMBER = 0x9BC13AFE;
    /** The newest format version this program reads and writes. */
    static final int MAXIMUM_VERSION = 3;

    private MakedictFile() {
    }

    /** The format version of a file and whether the file may be rewritten as the user types. */
    public static final class DictionaryOptions {
        public final int version;
        public final boolean supportsDynamicUpdate;

        public DictionaryOptions(final int version, final boolean supportsDynamicUpdate) {
            this.version = version;
            this.supportsDynamicUpdate = supportsDynamicUpdate;
        }
    }
}
