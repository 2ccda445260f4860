package com.fr.decision.config.mobile.directory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The mobile template settings held by {@link com.fr.decision.config.mobile.MobileConfig}. This
 * program sets none of them, so it is kept as an empty object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateConfig {
}
