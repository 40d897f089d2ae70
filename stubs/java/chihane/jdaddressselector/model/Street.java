// Stand-in for the address selector's Street model (stubs/): a region with id and name; only the members the app calls.
package chihane.jdaddressselector.model;

public class Street {
    public int id;
    public String name;
}
