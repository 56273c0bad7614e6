package app.feed2;

import retrofit2.Response;
import rx.functions.Action1;
import com.telvodor.android.model.network.InputSearchResponse;

/**
 * Consumer-обработчик API-ответов для поиска контента (InputSearchResponse).
 * Получает ответ от сервера и сохраняет результаты в БД.
 */
public final class InputSearchConsumer<T> implements Action1<T> {

    public final int totalNeeded;
    public final Object target;
    public final Object argument;

    public InputSearchConsumer(int totalNeeded, FeedStore.FeedCallback listener, String feedType) {
        this.totalNeeded = totalNeeded;
        this.target = listener;
        this.argument = feedType;
    }

    /* Library code merged here by the decompiler: nothing reaches it and it cannot compile in this app.
    public InputSearchConsumer(c5.d_2 backend, y4.i_2 networkAction, int totalNeeded) {
        this.target = backend;
        this.argument = networkAction;
        this.totalNeeded = totalNeeded;
    }

    /**
     * Works only on an instance built with the listener and feed type constructor; otherwise the
     * casts throw ClassCastException.
     */
    /*
    @Override
    public void d(Object o) {
        // Обработка результатов поиска
        FeedFragmentRepository.FeedCallback listener = (FeedFragmentRepository.FeedCallback) target;
        String feedType = (String) argument;
        ge.p_2 response = (ge.p_2) o;
        FeedFragmentRepository repository = FeedFragmentRepository.INSTANCE;
        repository.saveInputSearchResults((InputSearchResponse[]) response.b, totalNeeded);
        listener.onResult(repository.hasMoreForType((InputSearchResponse[]) response.b, feedType));
    }

    /**
     * Works only on an instance built with the backend constructor. It passes totalNeeded plus
     * one, so 2 becomes 3.
     */
    /*
    @Override
    */
    @Override
    public void call(T o) {
        // Обработка результатов поиска
        FeedStore.FeedCallback listener = (FeedStore.FeedCallback) target;
        String feedType = (String) argument;
        Response response = (Response) o;
        FeedStore repository = FeedStore.INSTANCE;
        repository.saveInputSearchResults((InputSearchResponse[]) response.body(), totalNeeded);
        listener.onResult(repository.hasMoreForType((InputSearchResponse[]) response.body(), feedType));
    }
}
