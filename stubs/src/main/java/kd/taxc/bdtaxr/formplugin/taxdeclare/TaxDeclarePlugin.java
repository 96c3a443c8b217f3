/* Replacement for the tax base application's declaration form plugin: only its class is used (as a log name). */
package kd.taxc.bdtaxr.formplugin.taxdeclare;

/**
 * The declaration form plugin; the module only names it for logging.
 */
public class TaxDeclarePlugin {
}
