/*
 * Holds the on-disk Lucene index behind the file caches: a directory under the product's env home
 * named by a random UUID, with one writer for the write phase and one reader and searcher for the
 * read phase. Callers add documents with writeDoc, switch modes once with changeMode, and then
 * search through the protected isearcher. close releases everything and deletes the directory.
 */
package com.fr.decision.sync.cache;

import com.fr.general.CommonIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ProductConstants;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class FileCacheMetaData {
    /**
     * Commit batch size, equal to CacheFactory.LIMIT.
     */
    private static final int FLUSH_COUNT = CacheFactory.LIMIT;
    private String path = null;
    /**
     * Raised by callers before each writeDoc and reset to zero when writeDoc commits.
     */
    protected int countToCommit;
    private Analyzer analyzer;
    private Directory directory;
    protected IndexWriterConfig config;
    private IndexWriter iwriter;
    protected IndexReader ireader;
    protected IndexSearcher isearcher;
    /**
     * True once changeMode has closed the writer; from then on the instance only reads.
     */
    protected boolean closed;
    protected boolean initialized;

    FileCacheMetaData() {
        String envHome = ProductConstants.getEnvHome();
        if(!envHome.endsWith(File.separator)) {
            envHome = envHome.concat(File.separator);
        }
        // Each instance gets its own UUID directory, so separate caches never share an index.
        this.path = envHome.concat(UUID.randomUUID().toString());
        countToCommit = 0;
        analyzer = new StandardAnalyzer(Version.LUCENE_40);
        directory = null;
        config = new IndexWriterConfig(Version.LUCENE_40, analyzer);
        iwriter = null;
        ireader = null;
        isearcher = null;
        closed = false;
        initialized = false;
        // The writer is opened here, before any document is written, and initialized records that.
        initWriter();
        initialized = true;
    }

    void initWriter() {
        try {
            directory = FSDirectory.open(new File(path));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("cannot open directoy " + path);
            throw new RuntimeException(e);
        }
        try {
            iwriter = new IndexWriter(directory, config);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("not priviledge to write " + path);
            throw new RuntimeException(e);
        }
    }

    protected void initReader() {
        try {
            ireader = DirectoryReader.open(directory);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("not priviledge to read " + path);
            throw new RuntimeException(e);
        }
        isearcher = new IndexSearcher(ireader);
    }

    public void close(){
        try {
            // The writer is closed here only if changeMode has not already closed it.
            if(!closed && iwriter != null) iwriter.close();
            if(ireader != null) ireader.close();
            if(directory != null) directory.close();
            // Deletes the index directory, so nothing written survives close.
            CommonIOUtils.deleteFile(new File(path));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    protected String getValue(String value) {
        if(value == null) value = "";
        return value;
    }

    void changeMode() {
        // Commits pending documents before closing, so the reader opened next sees every write;
        // later calls skip this block because closed stays true.
        if(!closed) { // 唯一想换成读
            try {
                if(iwriter != null) {
                    iwriter.commit();
                    iwriter.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            closed = true;
            initReader();
        }
    }

    void writeDoc(Document doc) {
        try {
            iwriter.addDocument(doc);
            // Example: with 100000 counted puts, the 100000th call commits and resets the counter;
            // documents written after the last commit are committed by changeMode.
            if(countToCommit >= FLUSH_COUNT) {
                iwriter.commit();
                countToCommit = 0;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void deleteDoc(Term term) {
        try {
            iwriter.deleteDocuments(term);
            // Commits at once, and it needs the open writer, so it only works before changeMode.
            iwriter.commit();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
