package com.pribelio.slowmotion.glitchvideo.star.video.n;

import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;

import java.io.File;

/**
 * Deletes the movie file the service made and makes the service forget it.
 */
public class MovieFileRemover {

    /**
     * @return true if a file was deleted
     */
    public boolean delete(VZMovieMakerService service) {
        if (service == null) {
            return false;
        }
        service.stopProcessing();
        File movie = service.getMovieFile();
        service.clearMovie();
        return movie != null && movie.delete();
    }
}
