/*
 * Handles homepage entities, whose expand data is a HomePageExpandRecord. On export it turns the
 * record's type and its PC, Android phone, Android pad, iPhone and iPad pages into an extra
 * properties bean, and passes related resources and dependencies on to
 * TransferHomePageDependencyFactory by homepage type. On import it copies those properties back
 * into a record. For a new entity it attaches the record and adds the entity; for an existing one
 * it updates only the expand data, then imports each dependency through the same factory.
 */
package com.fr.decision.webservice.bean.data.transfer.builder.internal;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.controller.AuthorityControllerImpl;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.entry.TransferExportEntityHomeExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.List;

public class TransferHomepageDataBuilder extends AbstractTransferInternalDataBuilder {
    @Override
    public boolean acceptExpandRecordType(int expandRecordType) {
        return AuthorityControllerImpl.HOME_PAGE_EXPAND_TYPE == expandRecordType;
    }

    @Override
    public List<ExportEntityRelatedResourceBean> getRelatedResources(Authority entity) throws Exception {
        // The cast expects the expand record to be a HomePageExpandRecord. A record of another
        // class raises ClassCastException.
        HomePageExpandRecord homePageExpandRecord = (HomePageExpandRecord) entity.getExpandDataRecord();
        return TransferHomePageDependencyFactory.getHomePageRelatedResources(homePageExpandRecord.getType(), entity);
    }

    @Override
    public TransferExportEntityDataExtraPropsBean buildExportDataExtraProps(Authority entity) throws Exception {
        HomePageExpandRecord homePageExpandRecord = (HomePageExpandRecord) entity.getExpandDataRecord();
        // Arguments are positional. Their order must match the constructor of
        // TransferExportEntityHomeExtraPropsBean, because several arguments share a type and a
        // swap would not be caught at compile time.
        return new TransferExportEntityHomeExtraPropsBean(
                homePageExpandRecord.getType().toInteger(),
                homePageExpandRecord.getAndroidPhoneHomePage(),
                homePageExpandRecord.getAndroidPadHomePage(),
                homePageExpandRecord.getiPadHomePage(),
                homePageExpandRecord.getiPhoneHomePage(),
                homePageExpandRecord.getPcHomePage());
    }

    @Override
    public List<TransferEntityDependencyBean> buildEntityDependencies(final Authority entity) throws Exception {
        HomePageExpandRecord homePageExpandRecord = (HomePageExpandRecord) entity.getExpandDataRecord();
        return TransferHomePageDependencyFactory.buildHomePageDependencies(
                homePageExpandRecord.getType(), entity);
    }

    @Override
    public void importDataExtraProps(Authority entity,
                                     final TransferExportEntityDataExtraPropsBean extraPropsBean) throws Exception {
        String entityId = entity.getId();
        // The cast happens before the id check, so extra properties of any other bean class fail
        // for both new and existing entities.
        TransferExportEntityHomeExtraPropsBean homepageExtraProps = (TransferExportEntityHomeExtraPropsBean) extraPropsBean;
        // New entity: a fresh record is filled from the extra properties, attached to the entity,
        // and the entity is added together with it.
        if (StringUtils.isEmpty(entityId)) {
            HomePageExpandRecord homepageExpandRecord = new HomePageExpandRecord();
            transferHomePageExpandRecord(homepageExpandRecord, homepageExtraProps);
            AuthorityContext.getInstance().getAuthorityController().add(entity.expandDataRecord(homepageExpandRecord));
        } else {
            // Existing entity: only the expand data is updated in place under the homepage expand
            // type, and the entity itself is not updated. A missing record is logged and nothing
            // is written.
            HomePageExpandRecord homepageExpandRecord = (HomePageExpandRecord) entity.getExpandDataRecord();
            if (homepageExpandRecord != null) {
                transferHomePageExpandRecord(homepageExpandRecord, homepageExtraProps);
                AuthorityContext.getInstance().getAuthorityController().updateExpandData(homepageExpandRecord, AuthorityControllerImpl.HOME_PAGE_EXPAND_TYPE);
            } else {
                FineLoggerFactory.getLogger().error("HomePageExpandRecord is null. Entity id : " + entityId);
            }
        }
    }

    @Override
    public void importEntityDependencies(Authority entity, List<TransferEntityDependencyBean> dependencyBeans) throws Exception {
        // A null list is a no-op. Each dependency is passed on with the homepage type of the
        // entity's current expand record, which must be present.
        if (dependencyBeans != null) {
            HomePageExpandRecord homePageExpandRecord =
                    (HomePageExpandRecord) entity.getExpandDataRecord();
            for (TransferEntityDependencyBean dependencyBean : dependencyBeans) {
                TransferHomePageDependencyFactory.importHomePageDependency(homePageExpandRecord.getType(), entity, dependencyBean);
            }
        }
    }

    private void transferHomePageExpandRecord(HomePageExpandRecord homePageExpandRecord,
                                              final TransferExportEntityHomeExtraPropsBean homeExtraProps) {
        // fromInteger reverses the toInteger used on export, so a type survives the round trip as
        // an integer.
        homePageExpandRecord.setType(HomePageType.fromInteger(homeExtraProps.getType()));
        homePageExpandRecord.setPcHomePage(homeExtraProps.getPcHomePage());
        homePageExpandRecord.setAndroidPhoneHomePage(homeExtraProps.getAndroidPhoneHomePage());
        homePageExpandRecord.setAndroidPadHomePage(homeExtraProps.getAndroidPadHomePage());
        homePageExpandRecord.setiPhoneHomePage(homeExtraProps.getiPhoneHomePage());
        homePageExpandRecord.setiPadHomePage(homeExtraProps.getiPadHomePage());
    }
}
