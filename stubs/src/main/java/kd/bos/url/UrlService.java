// Stand-in for the host platform's URL service, which cannot be had here: the domain context URL is
// the deployment's setting domain.contextUrl (a system property; empty when unset).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
