package com.fr.decision.webservice.impl.user.type.builder;

import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the product types of a user from the user's extra properties.
 */
public class UserProductTypeBuilder {

    private UserProductTypeBuilder() {
    }

    /**
     * The keys of the product types the user holds.
     */
    public static List<String> getUserExtraProperties(User user) throws Exception {
        List<String> result = new ArrayList<String>();
        // A null user has no product types and gets an empty, modifiable list, never null.
        if (user == null) {
            return result;
        }
        for (ExtraProperty property : user.getExtraProperties()) {
            String name = property.getName();
            // Only names under the product type key followed by a dot count, so a property named
            // exactly the key is left out; null names are skipped.
            if (name != null && name.startsWith(UserProductTypeKey.KEY.getKey() + ".")) {
                result.add(name);
            }
        }
        return result;
    }
}
