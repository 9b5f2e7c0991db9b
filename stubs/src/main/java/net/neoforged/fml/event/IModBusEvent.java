// Stand-in for FML's IModBusEvent: marks the events posted on the mod bus.
package net.neoforged.fml.event;

/** An event of the mod bus. */
public interface IModBusEvent {
}
