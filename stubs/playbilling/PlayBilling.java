// Stand-in for Google Play billing (not rebuilt here): it answers a product query from the small
// product list products.tsv beside it (id, currency code, price) and sells nothing.
package playbilling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class PlayBilling {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;

    public interface ProductListener {
        /** currencyCode and price are null unless responseCode is OK. */
        void onProduct(int responseCode, String debugMessage, String currencyCode, String price);
    }

    /**
     * This stub answers at once on the caller's thread, while Play billing answers a product query
     * asynchronously.
     */
    public static void queryProduct(String productId, ProductListener listener) {
        try (BufferedReader list = new BufferedReader(new InputStreamReader(
                PlayBilling.class.getResourceAsStream("products.tsv"), StandardCharsets.UTF_8))) {
            for (String line = list.readLine(); line != null; line = list.readLine()) {
                String[] product = line.split("\t");
                if (product[0].equals(productId)) {
                    listener.onProduct(OK, "", product[1], product[2]);
                    return;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        listener.onProduct(ITEM_UNAVAILABLE, "product not found: " + productId, null, null);
    }
}
