/*
 * Sends a fixed JSON payload holding an openid and a timestamp to a servlet as a URL-encoded POST
 * body, and prints the reply. The servlet's host comes from the "wxAttentionServer" config
 * property.
 */
package test;

import com.pelvelio.db.ConfInfo;
import com.qp.tools.HttpUtil;

import java.net.URLEncoder;

public class RSTest {

    public static void main(String[] args) {
        String wxAesPara = "{\"openid\":\"oExampleOpenId00000000000000\",\"timestamp\" : \"1402582539315\"}";

        String wxAesParaEnc = null;

        // The one-argument encode uses the platform default charset.
        wxAesParaEnc = URLEncoder.encode(wxAesPara);

        String reqUrl = "http://" + ConfInfo.pBase.getProperty("wxAttentionServer") + "/online/CarnivalWechatAttentionServlet";
        String wxSendRet =  HttpUtil.httpConReq(reqUrl, HttpUtil.TX_METHOD.POST.toString(), wxAesParaEnc, "UTF-8", 10000, 10000, null, true, null);

        System.out.println("wxSendRet:" + wxSendRet);
    }
}
