/*
 * Builds and reads transfer packages. Export asks TransferDataFactory for one bean per entity id,
 * zips the attached files of their dependencies into an in-memory resource.zip, and writes
 * entity.json plus that zip into the outgoing package. Reading wipes the import folder, unpacks
 * the package and then its resource.zip into it, and turns each bean of entity.json into a display
 * bean. Importing hands those display beans to TransferDataFactory.
 */
package com.fr.decision.webservice.v10.transfer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.InternalEntityTransferDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataFactory;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferDirectoryDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferHomepageDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferInternalDataFactory;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferLinkDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Data transfer packages: a zip holding {@code entity.json} (the exported entities) and
 * {@code resource.zip} (the files they carry, named by their export paths). An import unpacks
 * the package into the import folder of the work folder and refuses any name that escapes it.
 */
public class TransferService {

    private static final TransferService INSTANCE = new TransferService();

    /**
     * One mapper serves every call on the single instance; a Jackson ObjectMapper that is not
     * reconfigured may be shared across threads.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private TransferService() {
    }

    public static TransferService getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the builders of the authority tree's entries (directories, home pages, links).
     */
    public void start() {
        TransferInternalDataFactory.reset();
        TransferInternalDataFactory.register(new TransferHomepageDataBuilder());
        TransferInternalDataFactory.register(new TransferDirectoryDataBuilder());
        TransferInternalDataFactory.register(new TransferLinkDataBuilder());
        TransferDataFactory.reset();
        TransferDataFactory.register(new InternalEntityTransferDataBuilder());
    }

    /**
     * Writes the package of the entities of the type to the stream; ids that no builder exports
     * are left out.
     */
    public void exportPackage(List<String> entityIds, int entityType, boolean withPrivileges,
                              boolean withExcelAttachment, OutputStream out) throws Exception {
        List<TransferExportDataBean> exportData = new ArrayList<TransferExportDataBean>();
        ByteArrayOutputStream resources = new ByteArrayOutputStream();
        ZipOutputStream resourceZip = new ZipOutputStream(resources);
        // Holds the export paths already written, so two entities carrying the same attachment
        // yield one entry; a second putNextEntry with the same name would make ZipOutputStream
        // throw a ZipException.
        Set<String> written = new HashSet<String>();
        for (String entityId : entityIds) {
            TransferExportDataBean bean = TransferDataFactory.buildExportData(entityId, entityType, withPrivileges, withExcelAttachment);
            // A null bean means no builder exported this id for the type, so the id gets neither a
            // place in entity.json nor any resources.
            if (bean == null) {
                continue;
            }
            exportData.add(bean);
            if (bean.getDependencies() != null) {
                for (TransferEntityDependencyBean dependency : bean.getDependencies()) {
                    // Set.add returns false for a path seen before, so each attached file is read
                    // only once.
                    if (dependency.isContainsAttach() && written.add(dependency.getExportPath())) {
                        addEntry(resourceZip, dependency.getExportPath(), ResourceIOUtils.read(dependency.getOriginPath()));
                    }
                }
            }
        }
        // Closing the inner zip writes its central directory into the buffer; reading the buffer
        // before this would give an unreadable resource.zip.
        resourceZip.close();
        // The outer zip ends with finish rather than close, so the caller's output stream stays
        // open for the caller to close.
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(TransferDataFactory.TRANSFER_DATA_ENTITY_JSON));
        zip.write(mapper.writeValueAsBytes(exportData));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry(TransferDataFactory.TRANSFER_DATA_FILE_ZIP));
        zip.write(resources.toByteArray());
        zip.closeEntry();
        zip.finish();
    }

    /**
     * Unpacks the package into the import folder and tells how each entity would be imported.
     *
     * @throws IllegalArgumentException when a name in the package escapes the import folder
     */
    public List<TransferImportDisplayDataBean> readPackage(InputStream in) throws Exception {
        File importDir = new File(StableUtils.pathJoin(WorkContext.getCurrent().getPath(), TransferDataFactory.IMPORT_TEMP_DIR));
        // Clearing first keeps files of an earlier package from showing up as resources of this
        // one; a folder that does not exist yet makes delete do nothing.
        delete(importDir);
        importDir.mkdirs();
        unzip(in, importDir);
        File resourceZip = new File(importDir, TransferDataFactory.TRANSFER_DATA_FILE_ZIP);
        // resource.zip is unpacked into the same folder, so its files land under their export
        // paths next to entity.json, and resource.zip itself stays there; a package without it is
        // read with no resources.
        if (resourceZip.isFile()) {
            InputStream resources = new FileInputStream(resourceZip);
            try {
                unzip(resources, importDir);
            } finally {
                resources.close();
            }
        }
        File entityJson = new File(importDir, TransferDataFactory.TRANSFER_DATA_ENTITY_JSON);
        if (!entityJson.isFile()) {
            throw new IllegalArgumentException("the package holds no " + TransferDataFactory.TRANSFER_DATA_ENTITY_JSON);
        }
        List<TransferExportDataBean> exportData = mapper.readValue(entityJson, new TypeReference<List<TransferExportDataBean>>() {
        });
        List<TransferImportDisplayDataBean> display = new ArrayList<TransferImportDisplayDataBean>();
        for (TransferExportDataBean bean : exportData) {
            // A null display bean drops the entity from the list, so importPackage does not import
            // it either.
            TransferImportDisplayDataBean importData = TransferDataFactory.buildImportData(bean);
            if (importData != null) {
                display.add(importData);
            }
        }
        return display;
    }

    /**
     * Imports every entity of the package: new ones are added, existing ones updated.
     */
    public List<TransferImportResultBean> importPackage(InputStream in) throws Exception {
        // Every import goes through a full read, so the import folder is wiped and unpacked again
        // each time.
        List<TransferImportDisplayDataBean> display = readPackage(in);
        return TransferDataFactory.importWholeData(display.toArray(new TransferImportDisplayDataBean[0]));
    }

    /**
     * A null stream writes no entry, so a dependency whose origin cannot be read is skipped while
     * exportPackage still counts its path as written. The source stream is closed even when
     * writing fails.
     */
    private static void addEntry(ZipOutputStream zip, String name, InputStream in) throws IOException {
        if (in == null) {
            return;
        }
        try {
            zip.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zip.write(buffer, 0, n);
            }
            zip.closeEntry();
        } finally {
            in.close();
        }
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        // The trailing separator matters: for a folder /w/imp, a sibling path /w/imp2/x starts
        // with /w/imp but not with /w/imp/. An entry ../x resolves to /w/x and is refused; an
        // entry resolving to the folder itself is refused too.
        String base = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            if (!target.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("package path escapes the import folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // Parents are made for file entries because a zip need not list directory entries
                // before their files.
                target.getParentFile().mkdirs();
                // Files.copy reads the ZipInputStream only to the end of the current entry, and
                // overwrites a file of the same name.
                Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Removes the tree depth first; listFiles gives null for a file or a missing path, which ends
     * the recursion, and a failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
