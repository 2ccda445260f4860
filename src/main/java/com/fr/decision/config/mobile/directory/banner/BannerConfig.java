package com.fr.decision.config.mobile.directory.banner;

import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.decision.webservice.bean.mobile.directory.BannerBean;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The banners of the mobile entry page, held by {@link com.fr.decision.config.mobile.MobileConfig}
 * in the order they are shown: a new banner goes last, an updated one keeps its place.
 */
public class BannerConfig {

    /**
     * Stored in display order. Each change reads a copy, edits it and writes the whole list back.
     */
    private ColConf<Collection<BannerBean>> banners = Holders.collection(new ArrayList<BannerBean>(), BannerBean.class);

    /**
     * A copy of the banners in their order.
     */
    public List<BannerBean> getBanners() {
        // The caller gets its own list, and editing it does not change the stored banners.
        return new ArrayList<BannerBean>(banners.get());
    }

    /**
     * The banner of the id; null when there is none.
     */
    public BannerBean getBanner(String id) {
        int index = indexOf(id);
        return index < 0 ? null : getBanners().get(index);
    }

    /**
     * The id is not checked. With duplicate ids, getBanner, updateBanner and removeBanner act only
     * on the first match.
     */
    public void addBanner(BannerBean bean) {
        List<BannerBean> list = getBanners();
        list.add(bean);
        banners.set(list);
    }

    /**
     * Puts the bean in the place of the banner of the id; false when there is none.
     */
    public boolean updateBanner(String id, BannerBean bean) {
        int index = indexOf(id);
        if (index < 0) {
            return false;
        }
        List<BannerBean> list = getBanners();
        // The bean is set at the same index, so the banner keeps its place.
        list.set(index, bean);
        banners.set(list);
        return true;
    }

    /**
     * Removes the banner of the id and returns it; null when there is none.
     */
    public BannerBean removeBanner(String id) {
        int index = indexOf(id);
        if (index < 0) {
            return null;
        }
        List<BannerBean> list = getBanners();
        BannerBean removed = list.remove(index);
        banners.set(list);
        return removed;
    }

    /**
     * Returns the index of the first match by id, or -1.
     */
    private int indexOf(String id) {
        List<BannerBean> list = getBanners();
        for (int i = 0; i < list.size(); i++) {
            if (StringUtils.equals(list.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }
}
