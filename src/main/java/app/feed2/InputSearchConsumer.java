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

    // Library code merged here by the decompiler stands in library-code/app/feed2/InputSearchConsumer.java.txt (block 1).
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
