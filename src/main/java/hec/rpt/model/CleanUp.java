package hec.rpt.model;

/**
 * Elements implementing this interface can be cleaned-up before the program exits
 */
public interface CleanUp {
    
    /**
     * All published elements needs to implement this method in order to spcify what needs to be done 
     * in order to orderly exit the program
     */
    public void cleanUp();
    
}
