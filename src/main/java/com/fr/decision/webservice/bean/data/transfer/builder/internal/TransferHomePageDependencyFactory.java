package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataFactory;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The resources and dependencies of a home page entry by its page type: LINK pages are web
 * addresses and carry nothing; TEMPLATE pages are report files under {@code reportlets} in the
 * work folder, and the package carries each of them.
 */
public class TransferHomePageDependencyFactory {

    /**
     * Template pages are paths relative to this folder; page "a/b.cpt" maps to
     * "reportlets/a/b.cpt".
     */
    public static final String REPORTLETS = "reportlets";

    private TransferHomePageDependencyFactory() {
    }

    public static List<ExportEntityRelatedResourceBean> getHomePageRelatedResources(HomePageType type, Authority entity) {
        List<ExportEntityRelatedResourceBean> resources = new ArrayList<ExportEntityRelatedResourceBean>();
        for (String page : pages(entity)) {
            resources.add(new ExportEntityRelatedResourceBean(type.name(),
                    type == HomePageType.TEMPLATE ? StableUtils.pathJoin(REPORTLETS, page) : page));
        }
        return resources;
    }

    /**
     * One dependency for each template page that exists; none for web addresses.
     */
    public static List<TransferEntityDependencyBean> buildHomePageDependencies(HomePageType type, Authority entity) {
        List<TransferEntityDependencyBean> dependencies = new ArrayList<TransferEntityDependencyBean>();
        if (type == HomePageType.TEMPLATE) {
            for (String page : pages(entity)) {
                String originPath = StableUtils.pathJoin(REPORTLETS, page);
                // A page containing ".." or whose file is missing gives no dependency, so the
                // package lists only files it can carry.
                if (!page.contains("..") && ResourceIOUtils.exist(originPath)) {
                    dependencies.add(new TransferEntityDependencyBean(originPath,
                            StableUtils.pathJoin(TransferDataFactory.EXPORT_TEMP_DIR, originPath), true));
                }
            }
        }
        return dependencies;
    }

    /**
     * The carried files are copied before this runs; a template page whose file is still missing
     * is logged, since the home page then shows nothing.
     */
    public static void importHomePageDependency(HomePageType type, Authority entity, TransferEntityDependencyBean dependencyBean) {
        // Only checks and logs; it neither copies nor fails the import, and LINK pages are never
        // checked.
        if (type == HomePageType.TEMPLATE && !ResourceIOUtils.exist(dependencyBean.getOriginPath())) {
            FineLoggerFactory.getLogger().error("Home page " + entity.getId() + " misses its template " + dependencyBean.getOriginPath());
        }
    }

    private static Set<String> pages(Authority entity) {
        // The cast assumes a home page entry; any other expand record throws ClassCastException.
        HomePageExpandRecord record = (HomePageExpandRecord) entity.getExpandDataRecord();
        // The set drops repeated pages and keeps the order pc, Android phone, Android pad, iPhone,
        // iPad; the same template on pc and iPad gives one entry.
        Set<String> pages = new LinkedHashSet<String>();
        for (String page : new String[]{record.getPcHomePage(), record.getAndroidPhoneHomePage(),
                record.getAndroidPadHomePage(), record.getiPhoneHomePage(), record.getiPadHomePage()}) {
            // Null and empty pages are skipped.
            if (StringUtils.isNotEmpty(page)) {
                pages.add(page);
            }
        }
        return pages;
    }
}
