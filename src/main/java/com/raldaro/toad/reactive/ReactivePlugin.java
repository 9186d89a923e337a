/*
 * Starts the plugin through the Eclipse UI base class first, then asks the ReactiveService
 * singleton to queue its one-time initialization events.
 */
package com.raldaro.toad.reactive;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ReactivePlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.raldaro.toad.reactive";

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        ReactiveService.getInstance().queueInitializationEvents();
    }

}
