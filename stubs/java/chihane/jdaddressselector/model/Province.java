// Stand-in for the address selector's Province model (stubs/): a region with id and name; only the members the app calls.
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;
}
