package com.fr.web.platform.entry;

import com.fr.privilege.authentication.Authentication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理平台的一个节点.
 */
public interface Entry {

    /**
     * 节点的JSON描写.
     */
    public JSONObject createJSONConfig() throws JSONException;

    /**
     * 文件树(FS)中节点的JSON描写.
     * @param authentication 权限认证, 为null时不判定权限
     */
    public JSONObject createJSONConfigFS(Authentication authentication) throws Exception;
}
