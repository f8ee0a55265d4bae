// Stand-in for the Qupai recorder SDK's UISettings (which recorder pages to offer).
package com.duanqu.qupai.engine.session;

public interface UISettings {
    boolean hasEditor();

    boolean hasImporter();

    boolean hasGuide();

    boolean hasSkinBeautifer();
}
