/*
 * Callbacks for progress as a percentage with step count, for completion and for an integer
 * failure code.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(int percentage,int stepCount);
    void onComplete();
    void onFailure(int error);
}
