// Stand-in for Distant Horizons (com.seibel.distanthorizons): only what the mod uses.
package com.seibel.distanthorizons.core.api.internal;

// Mixin target (MixinDhClientApi adds nothing).
public class ClientApi {
}
