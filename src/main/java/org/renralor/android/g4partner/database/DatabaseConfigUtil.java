/*
 * Standalone program that writes ORMLite's table config file for the nine listed model classes,
 * using OrmLiteConfigUtil.writeConfigFile. It is run from main outside the app, and the output
 * path is a fixed absolute file path.
 */
package org.renralor.android.g4partner.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;

import org.renralor.android.g4partner.model.Kategoria;
import org.renralor.android.g4partner.model.Poi;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.Push;
import org.renralor.android.g4partner.model.TraffiDataBase;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.model.Varos;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Only these nine classes get entries in the written config file.
     */
    private static final Class<?>[] classes = new Class[] {
            Kategoria.class,
            Poi.class,
            PoiKat.class,
            PoiReszletek.class,
            Push.class,
            TraffiDataBase.class,
            TraffiKat.class,
            Traffipax.class,
            Varos.class,
    };

    public static void main(String[] args) throws Exception {
        writeConfigFile(new File("C:\\Users\\devuser\\progrmaozos_cuccok\\spormanonew\\spormanoNEW\\src\\main\\res\\ormlite_config.txt"), classes);
    }
}
