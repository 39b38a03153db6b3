/*
 * Uploads the stored location whenever a request url contains the login, order-match, start-work
 * or end-work address from Config.
 */
package com.ht.shortbarge.manager;

import com.ht.shortbarge.common.system.Config;

import java.util.ArrayList;
import java.util.List;

public class NeedSendLoactionMananger {
    private static List<String> getNeedUrls(){

        List<String> urls=new ArrayList<String>();
        urls.add(Config.login);
        urls.add(Config.matchOrder);
        urls.add(Config.startWork);
        urls.add(Config.endWork);
        return urls;
    }

    public static void sendLoaction(String url){
        List<String> urls = getNeedUrls();
        for (String s:urls){
            // This is a substring match, and the break means at most one upload per call.
            if(url.contains(s)){
                MLocationManager.getInstance().sendLoaction();
                break;
            }
        }

    }
}
