package com.fr.finedb;

import com.fr.stable.db.option.DBOption;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the platform database's settings file: {@code config/db.properties} in the work
 * folder. When it is absent, the embedded HSQLDB file database in the work folder's
 * {@code embed/finedb} is the default and is written there.
 */
public class FineDBProperties {

    private static final FineDBProperties INSTANCE = new FineDBProperties();

    public static FineDBProperties getInstance() {
        return INSTANCE;
    }

    /**
     * The platform database's settings, written to the work folder first if it has none.
     */
    public synchronized DBOption get() throws IOException {
        File file = file();
        if (!file.isFile()) {
            DBOption option = new DBOption();
            option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
            File db = new File(new File(WorkContext.getCurrent().getPath(), "embed"), "finedb/db");
            option.setUrl("jdbc:hsqldb:file:" + db.getPath() + ";shutdown=true;hsqldb.write_delay=false");
            option.setUsername("SA");
            option.setPassword("");
            option.setDialectClass("org.hibernate.dialect.HSQLDialect");
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                option.toProperties().store(out, "platform database");
            } finally {
                out.close();
            }
        }
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return DBOption.fromProperties(properties);
    }

    /**
     * Writes the settings as the platform database's settings file.
     */
    public synchronized void save(DBOption option) throws IOException {
        File file = file();
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            option.toProperties().store(out, "platform database");
        } finally {
            out.close();
        }
    }

    /**
     * Whether the platform database is still the default embedded one.
     */
    public synchronized boolean isUsingDefaultOption() {
        try {
            String driver = get().getDriverClass();
            String url = get().getUrl();
            return "org.hsqldb.jdbc.JDBCDriver".equals(driver) && url != null && url.startsWith("jdbc:hsqldb:file:");
        } catch (IOException e) {
            return true;
        }
    }

    private File file() {
        return new File(new File(WorkContext.getCurrent().getPath(), "config"), "db.properties");
    }
}
