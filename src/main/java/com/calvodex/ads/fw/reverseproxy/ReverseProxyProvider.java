/*
 * Runs Membrane-based reverse proxies, with one HttpRouter per configuration id kept in static
 * maps. start chooses between two modes. Context-based mode sends requests to several products by
 * path prefix through a ContextBasedInterceptor. Port-based mode sends everything to a single
 * backend through a ReverseProxyInterceptor. Both modes build a ServiceProxy that listens on the
 * config's PORT, optionally terminating HTTPS. Port-based mode also records the backend URL
 * against the listener's protocol and port in urlMap, which is shared with the interceptors.
 * configidVSURL lets stop remove that entry again. removeProductContext and updateProductContext
 * change a running context-based router by reaching its first rule and that rule's first
 * interceptor.
 */
package com.calvodex.ads.fw.reverseproxy;

import com.calvodex.ads.fw.ssl.SSLInterface;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.predic8.membrane.core.HttpRouter;
import com.predic8.membrane.core.RuleManager;
import com.predic8.membrane.core.config.Path;
import com.predic8.membrane.core.config.security.KeyStore;
import com.predic8.membrane.core.config.security.SSLParser;
import com.predic8.membrane.core.rules.AbstractServiceProxy;
import com.predic8.membrane.core.rules.ServiceProxy;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseProxyProvider implements ReverseProxyConstants{


    private static Logger out = Logger.getLogger("ADSLogger");
    /**
     * Config id to its running router. A restart of the same id replaces the entry.
     */
    private static HashMap<String,HttpRouter> configRouterMap = new HashMap<>();
    /**
     * Backend URL to {PROTOCOL, PORT} of the listener that forwards to it. Each
     * ReverseProxyInterceptor receives this same map instance, so it also sees entries added by
     * other configs.
     */
    private static HashMap<String,HashMap<String,String>> urlMap = new HashMap<>();
    /**
     * Config id to the backend URL it added to urlMap. Only port-based configs get an entry.
     */
    private static HashMap<String,String> configidVSURL = new HashMap<>();

    /**
     * Never throws despite its signature. Any failure is reported as STATUS "ERROR" together with
     * an i18n message key.
     */
    public static JSONObject start(JSONObject config) throws Exception
    {
        JSONObject result = new JSONObject();

        try
        {

            String configId = config.getString(CONFIG_ID);

            Boolean isContextBased = config.getBoolean(IS_CONTEXT_BASED);

            // A router already running under this id is shut down before the new one is built. If
            // the new start then fails, the old router stays stopped and its map entry remains.
            if(configRouterMap.containsKey(configId))
            {
                HttpRouter router = configRouterMap.get(configId);
                if(router.isRunning())
                {
                    router.shutdown();
                }
            }

            if(isContextBased)
            {
                startContextBasedReverseProxy(config);
            }
            else
            {
                startPortBasedReverseProxy(config);
            }

            result.put("STATUS","SUCCESS");
            result.put("STATUS_MESSAGE","ads.admin.reverseproxy.start_server_success");

        }
        catch(Exception e)
        {
            result.put("STATUS","ERROR");
            result.put("STATUS_MESSAGE","ads.admin.reverseproxy.start_server_error");
        }

        return result;
    }

    /**
     * Only product entries with IS_ENABLED true are routed. An entry without the key is skipped.
     */
    private static void startContextBasedReverseProxy(JSONObject config) throws Exception
    {
        try
        {
            String configId = config.getString(CONFIG_ID);
            JSONArray productConfigArray = config.getJSONArray("PRODUCT_CONFIG");

            ServiceProxy serviceProxy = ReverseProxyProvider.getServiceProxy(config);

            ContextBasedInterceptor interceptor = new ContextBasedInterceptor();

            HashMap<String,String> contextProductMap = new HashMap<>();

            for(int i = 0 ; i < productConfigArray.length() ; i++)
            {
                JSONObject productConfig = productConfigArray.getJSONObject(i);

                if(productConfig.has(IS_ENABLED) && productConfig.getBoolean(IS_ENABLED))
                {
                    String path = productConfig.getString(PROTOCOL).toLowerCase() + "://" + productConfig.getString(HOST) + ":" + productConfig.getInt(PORT);
                    String context = "/" + productConfig.getString(CONTEXT);
                    contextProductMap.put(context,path);
                }
            }

            interceptor.setContextVSProduct(contextProductMap);
            interceptor.setURLVSContext(new HashMap<>());

            // removeProductContext and updateProductContext fetch this interceptor back as
            // interceptor 0 of rule 0.
            serviceProxy.getInterceptors().add(interceptor);

            HttpRouter router = new HttpRouter();

            router.getRuleManager().addProxy(serviceProxy, RuleManager.RuleDefinitionSource.MANUAL);

            router.setHotDeploy(false);

            router.start();

            // The router is recorded only after start() returns, so a failed start leaves no new
            // entry here.
            configRouterMap.put(configId,router);

        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in ReverseProxyProvider:startSingleReverseProxy()" + e.getMessage());
            throw e;
        }
    }

    /**
     * Builds a proxy on the config's PORT that accepts every method and every path, since ".*" is
     * a regex path. Its default target is the first product entry, even if that entry is disabled.
     * An empty PRODUCT_CONFIG array throws.
     */
    private static ServiceProxy getServiceProxy(JSONObject config) throws Exception
    {
        try
        {
            JSONArray productConfigArray = config.getJSONArray("PRODUCT_CONFIG");

            String targetHost = productConfigArray.getJSONObject(0).getString(HOST);
            int targetPort = productConfigArray.getJSONObject(0).getInt(PORT);

            ServiceProxy serviceProxy = new ServiceProxy();
            serviceProxy.setPort(config.getInt(PORT));
            serviceProxy.setMethod("*");
            serviceProxy.setPath(new Path(true,".*"));

            AbstractServiceProxy.Target target = new AbstractServiceProxy.Target(targetHost,targetPort);

            serviceProxy.setTarget(target);

            SSLInterface sslImpl = ADSObjectBuilder.getInstance().getSSLImpl();

            // Inbound TLS is set up only when the proxy's own PROTOCOL is https, in any case.
            // Otherwise the listener is plain HTTP.
            if(config.getString(PROTOCOL).equalsIgnoreCase("https")){

                SSLParser parser = new SSLParser();

                parser.setKeyStore(new KeyStore());

                // Keystore: configured path, else the server's SSL keystore, else the bundled default
                if (config.has(KEYSTORE_PATH)) {
                    // KEYSTORE_PATH is joined to server.home with no separator, so it must begin
                    // with one, for example "/conf/my.keystore". KEYSTORE_PASSWORD must be present
                    // alongside it, or getString throws.
                    parser.getKeyStore().setLocation(System.getProperty("server.home") + config.getString(KEYSTORE_PATH));
                    parser.getKeyStore().setKeyPassword(config.getString(KEYSTORE_PASSWORD));
                }
                else if (sslImpl.isSSLEnabled()) {
                    parser.getKeyStore().setLocation(System.getProperty("server.home") + File.separator + sslImpl.getKeystoreFile());
                    parser.getKeyStore().setKeyPassword(sslImpl.getKeystorePass());
                } else {
                    parser.getKeyStore().setLocation(System.getProperty("server.home") + "/conf/server.keystore");
                    parser.getKeyStore().setKeyPassword("adventnet");
                }

               serviceProxy.setSslInboundParser(parser);

            }

            return serviceProxy;

        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in ReverseProxyProvider:getServiceProxy()" + e.getMessage());
            throw e;
        }

    }

    private static void startPortBasedReverseProxy(JSONObject config) throws Exception
    {
        try
        {
            String configId = config.getString(CONFIG_ID);

            JSONObject productConfig = config.getJSONArray("PRODUCT_CONFIG").getJSONObject(0);

            String targetProtocol = productConfig.getString(PROTOCOL).toLowerCase();
            String targetHost = productConfig.getString(HOST);
            int targetPort = productConfig.getInt(PORT);

            String targetURL = targetProtocol + "://" + targetHost + ":" + targetPort;

            HashMap<String,String> configDetails = new HashMap<>();

            // The listener's PROTOCOL is stored as given, not lowercased, and PORT is stored as a
            // string.
            configDetails.put("PROTOCOL",config.getString(PROTOCOL));
            configDetails.put("PORT",config.get(PORT).toString());

            // The map is keyed by backend URL, so two configs with the same backend share one
            // entry. The later start overwrites it, and stopping either config removes it. Both
            // maps are filled before the router starts, so they keep these entries if startup
            // throws.
            urlMap.put(targetURL,configDetails);

            configidVSURL.put(configId,targetURL);

            ServiceProxy serviceProxy = getServiceProxy(config);

            ReverseProxyInterceptor interceptor = new ReverseProxyInterceptor();

            interceptor.setTarget(targetURL);

            interceptor.setURLMap(urlMap);

            serviceProxy.getInterceptors().add(interceptor);

            HttpRouter router = new HttpRouter();

            router.getRuleManager().addProxy(serviceProxy, RuleManager.RuleDefinitionSource.MANUAL);

            router.setHotDeploy(false);

            router.start();

            configRouterMap.put(configId,router);

        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in ReverseProxyProvider:startReverseProxy()" + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns true when the router was stopped and also when the id is unknown. Returns false only
     * when shutdown throws, in which case the map entries are left in place.
     */
    public static boolean stop(String configId)
    {
        try
        {
            if(configRouterMap.containsKey(configId))
            {
                HttpRouter router = configRouterMap.get(configId);
                router.shutdown();
                configRouterMap.remove(configId);

                String url = configidVSURL.remove(configId);
                // Context-based configs have no URL entry, so remove(null) on the HashMap just
                // returns null.
                urlMap.remove(url);
            }

            return true;
        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in ReverseProxyProvider.stop()"+ e.getMessage());
        }

        return false;
    }

    /**
     * False for an id that was never started or has been stopped.
     */
    public static boolean isRunning(String configId)
    {
        if(configRouterMap.containsKey(configId)){

            return configRouterMap.get(configId).isRunning();
        }
        return false;
    }

    /**
     * Does nothing for an unknown id. For a port-based router the cast to ContextBasedInterceptor
     * fails, and the exception is only logged. The leading "/" is added here to match the keys
     * built in startContextBasedReverseProxy.
     */
    public static void removeProductContext(String configId, String context) {

        try
        {
            if(configRouterMap.containsKey(configId))
            {
                HttpRouter router = configRouterMap.get(configId);
                ServiceProxy serviceProxy = (ServiceProxy) router.getRuleManager().getRules().get(0);
                ContextBasedInterceptor interceptor = (ContextBasedInterceptor) serviceProxy.getInterceptors().get(0);
                interceptor.removeContext("/" + context);
            }
        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in ReverseProxyProvider.removeProductContext()", e);
        }
    }

    public static void updateProductContext(String configId, String context, JSONObject productDetails) {

        try
        {
            if(configRouterMap.containsKey(configId))
            {
                HttpRouter router = configRouterMap.get(configId);
                ServiceProxy serviceProxy = (ServiceProxy) router.getRuleManager().getRules().get(0);
                ContextBasedInterceptor interceptor = (ContextBasedInterceptor) serviceProxy.getInterceptors().get(0);

              // The backend URL is built the same way as at start, with the protocol lowercased,
              // so the new target has the same form as the original.
              String productURL = productDetails.getString(PROTOCOL).toLowerCase() + "://" + productDetails.getString(ReverseProxyConstants.HOST) + ":" + productDetails.getInt(ReverseProxyConstants.PORT);

                interceptor.updateContext("/" + context, productURL);
            }
        }
        catch(Exception e)
        {
            out.log(Level.INFO, "Exception in ReverseProxyProvider.updateProductContext()", e);
        }
    }
}
