package com.fr.decision.webservice.v10.entry;

import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeCache;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录: the cover icons of the directory's entries. An entry's cover is kept with the appearance
 * settings; the entries with a cover under a folder are built once and kept in the entry tree cache
 * until a change clears it.
 */
public class EntryService {

    /**
     * This prefix gives the cache key in the entry tree cache, e.g. folder id "x" is cached under
     * "cover:x".
     */
    private static final String COVER_KEY_PREFIX = "cover:";

    private static volatile EntryService instance;

    public static EntryService getInstance() {
        if (instance == null) {
            synchronized (EntryService.class) {
                if (instance == null) {
                    instance = new EntryService();
                }
            }
        }
        return instance;
    }

    /**
     * Gives the entry the bean's cover icon; an empty cover id takes the cover away.
     */
    public void editEntryCoverIcon(DirectoryBean entryBean) {
        // An entry id is required. An empty id throws before the appearance config is touched.
        if (StringUtils.isEmpty(entryBean.getId())) {
            throw new IllegalArgumentException("entry id is empty");
        }
        AppearanceConfig config = AppearanceConfig.getInstance();
        // The cover map is changed here and then handed back through setEntryCovers.
        Map<String, Map<String, String>> covers = config.getEntryCovers();
        if (StringUtils.isEmpty(entryBean.getCoverId())) {
            // Removing an id that has no cover changes nothing.
            covers.remove(entryBean.getId());
        } else {
            // Stores exactly the three fields that getEntrysWithCoverIcon reads back: pId, text
            // and coverId.
            Map<String, String> cover = new HashMap<String, String>();
            cover.put("pId", entryBean.getPId());
            cover.put("text", entryBean.getText());
            cover.put("coverId", entryBean.getCoverId());
            covers.put(entryBean.getId(), cover);
        }
        config.setEntryCovers(covers);
    }

    /**
     * The entries directly under the folder that have a cover icon.
     */
    @SuppressWarnings("unchecked")
    public List<DirectoryBean> getEntrysWithCoverIcon(String entryId) {
        String key = COVER_KEY_PREFIX + entryId;
        // The unchecked cast holds because only this method puts values under "cover:" keys.
        List<DirectoryBean> cached = (List<DirectoryBean>) EntryTreeCache.getInstance().get(key);
        // The cached list itself is returned and shared between callers, so it must not be
        // changed.
        if (cached != null) {
            return cached;
        }
        List<DirectoryBean> entries = new ArrayList<DirectoryBean>();
        for (Map.Entry<String, Map<String, String>> cover : AppearanceConfig.getInstance().getEntryCovers().entrySet()) {
            // Only the folder's direct children count, meaning covers whose stored pId equals the
            // folder id.
            if (StringUtils.equals(cover.getValue().get("pId"), entryId)) {
                DirectoryBean bean = new DirectoryBean();
                bean.setId(cover.getKey());
                bean.setPId(entryId);
                bean.setText(cover.getValue().get("text"));
                bean.setCoverId(cover.getValue().get("coverId"));
                entries.add(bean);
            }
        }
        // An empty list is cached as well, so a folder without covers is not scanned again.
        EntryTreeCache.getInstance().put(key, entries);
        return entries;
    }
}
