package com.fr.decision.webservice.bean.data.transfer.exportation;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fr.decision.webservice.bean.data.transfer.entry.TransferExportEntityHomeExtraPropsBean;

/**
 * The base of the extra data that an entry type exports besides its node data.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
@JsonSubTypes({@JsonSubTypes.Type(value = TransferExportEntityHomeExtraPropsBean.class, name = "homepage")})
public abstract class TransferExportEntityDataExtraPropsBean {

}
