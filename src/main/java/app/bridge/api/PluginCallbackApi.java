/*
 * Empty interface with no methods, so it only serves as a type.
 */
package app.bridge.api;

public interface PluginCallbackApi {
}
