/*
 * Struts dispatch action whose two methods both forward to logoutPage. Before forwarding,
 * logoutAll asks every product marked IS_INTEGRATED in the settings to run GLOBAL_LOGOUT through
 * RestAPI.
 */
package com.calvodex.ads.fw.sso;

import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class GlobalLogout extends DispatchAction {
  
  private static Logger out = Logger.getLogger("ADSLogger");

  public ActionForward logoutAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    try {
      JSONObject integratedProducts = JumpToHandler.getProductSettingsWOPC();
      Iterator it = integratedProducts.keys();
      while (it.hasNext()) {
        
        String key = (String) it.next();
        
        JSONObject settings = integratedProducts.getJSONObject(key);
        
        // A missing IS_INTEGRATED flag counts as not integrated, so that product is skipped.
        boolean isIntegrated = settings.has("IS_INTEGRATED") ? settings.getBoolean("IS_INTEGRATED") : false;
        
        if (isIntegrated) {
          Long productId = settings.getLong("PRODUCT_ID");
          // Each product has its own try, so a failed call only logs that product at INFO and the
          // remaining products are still asked.
          try {
            RestAPI api = new RestAPI();
            api.execute(productId, "GLOBAL_LOGOUT");
          } catch (Exception e) {
            out.log(Level.INFO, "Unable to logout - ", settings.getString("PRODUCT_NAME"));
            
          }
        }
        
      }
    } catch (Exception e) {
      // A failure reading the settings stops the loop, but the user still reaches the logout page.
      e.printStackTrace();
    }
    
    return mapping.findForward("logoutPage");
  }

  /**
   * Forwards without contacting integrated products.
   */
  public ActionForward logout(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    return mapping.findForward("logoutPage");
  }

}
