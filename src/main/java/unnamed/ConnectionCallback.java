package unnamed;

/**
 * Host of the pairing fragments; told which step the user chose (0 pair again, 2 watch not
 * found).
 */
public interface ConnectionCallback {

    void onConnectionResult(int resultCode);
}
