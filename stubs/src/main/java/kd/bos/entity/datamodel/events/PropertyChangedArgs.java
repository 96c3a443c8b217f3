/* Stand-in for the host platform's property-change event arguments. */
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
}
