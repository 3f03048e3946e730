/*
 * Builds category entries from JSON that is either a single object or an array of objects, reading
 * the name, an id string and an image URL, with short keys as a fallback. isTopic records when the
 * image came from the nested short-key form, which tells topic rows apart from category rows.
 * toMPCategory2 and toTipTopicData wrap an entry as a placeholder object marked dummy with id -1,
 * carrying only the name and image.
 */
package com.syvemex.truspertips.model;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainCategory implements Serializable
{
    public String childrenIDs;
    public String imgUrl;
    public String name;
    
    /** 是否是topic：用于区别数据处理过程中topic数据和category数据 **/
    private boolean isTopic;
    
    /**
     * Returns an empty list, never null, for empty input, for a parse error (stack trace printed),
     * or for a top-level value that is neither an object nor an array. For example, {"name":"A"}
     * is wrapped into a one-element array and yields one entry. Array elements that are not
     * objects give null from optJSONObject and are skipped.
     */
    public static List<MainCategory> parseFromJSONArrayStr(String json)
    {
        List<MainCategory> datas = new ArrayList<MainCategory>();
        if(!TextUtils.isEmpty(json))
        {
            try
            {
                Object jsonRe = new JSONTokener(json).nextValue();
                JSONArray jsonArray = null;
                if(jsonRe instanceof JSONObject)
                {
                    jsonArray = new JSONArray();
                    jsonArray.put(jsonRe);
                }
                else if(jsonRe instanceof JSONArray)
                {
                    jsonArray = (JSONArray)jsonRe;
                }
                if(jsonArray != null)
                {
                    for(int idx = 0; idx < jsonArray.length(); idx++)
                    {
                        JSONObject jsonObject = jsonArray.optJSONObject(idx);
                        MainCategory data = parseJSON(jsonObject);
                        if(data != null)
                        {
                            datas.add(data);
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        return datas;
    }
    
    public static MainCategory parseJSON(JSONObject json)
    {
        MainCategory data = null;
        if(null != json)
        {
            data = new MainCategory(json);
        }
        return data;
    }
    
    public MainCategory()
    {
        
    }
    
    /**
     * A null argument leaves all fields null, because parseMainCategory returns early.
     */
    public MainCategory(JSONObject json)
    {
        this.parseMainCategory(json);
    }
    
    public void parseMainCategory(JSONObject json)
    {
        if(null == json)
        {
            return;
        }
        
        // optString returns "" for a missing key, so after this point these fields are empty
        // strings rather than null. That is why the fallbacks below test with isEmpty.
        name = json.optString("name");
        childrenIDs = json.optString("childrenIDs");
        imgUrl = json.optString("imgUrl");
        
        if(TextUtils.isEmpty(name))
        {
            name = json.optString("n");
        }
        
        // The nested image is tried only when imgUrl is empty, and isTopic turns true only when
        // "im" is an object that has "mu". For example, {"n":"Shoes","im":{"mu":"u"}} gives name
        // "Shoes", imgUrl "u", childrenIDs "" and isTopic true.
        if(TextUtils.isEmpty(imgUrl))
        {
            JSONObject jo2 = json.optJSONObject("im");
            if(jo2 != null && jo2.has("mu"))
            {
                isTopic = true;
                imgUrl = jo2.optString("mu");
            }
        }
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getChildrenIDs()
    {
        return childrenIDs;
    }
    
    public String getImgUrl()
    {
        return imgUrl;
    }
    
    public boolean isTopic()
    {
        return isTopic;
    }
    
    /** 保证接口一致性问题，对于MPCategory2剩余的内容不支持 **/
    public MPCategory2 toMPCategory2()
    {
        // The id is -1 and dummy is true, so a consumer can tell this wrapper from a real
        // category.
        MPCategory2 m = new MPCategory2();
        m.dummy = true;
        m.setName(getName());
        m.setId(-1);
        m.setImgUrl(getImgUrl());
        return m;
    }
    
    /** 保证接口一致性问题，对于TipTopicData剩余的内容不支持 **/
    public TipTopicData toTipTopicData()
    {
        // The image URL goes into a new MediaIdentifier, because TipTopicData holds the image
        // through that object and not as a plain string.
        TipTopicData t = new TipTopicData();
        t.dummy = true;
        t.setShortName(getName());
        t.setTopicID(-1);
        MediaIdentifier mi = new MediaIdentifier();
        mi.setMainURL(getImgUrl());
        t.setMediaIdentifier(mi);
        return t;
    }
}
